package com.belrebex.framework.fragments;

/**
 * Receives a command from a FeralCommonDialog together with the button number, result code and
 * extras.
 */
public interface DialogCommandListener {
    public boolean onDialogCommand(FeralCommonDialog dialog, int buttonId, int resultCode, Object[] extras);
}
