package com.belrebex.framework.fragments;

/**
 * Receives a command from a FeralCommonDialog together with its id and extras.
 */
public interface DialogCommandListener {
    public boolean onDialogCommand(FeralCommonDialog dialog, int command, int dialogId, Object[] extras);
}
