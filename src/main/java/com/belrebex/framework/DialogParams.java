package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * What DialogCreator needs to build a common dialog. The button fields carry FeralCommonDialog's
 * note, options and highlighted arguments in that order, and style its components.
 */
public final class DialogParams {
    public FeralGameActivity activity;
    public int dialogId;
    public String title;
    public String message;
    public String positiveButton;
    public String[] negativeButton;
    public int[] neutralButton;
    public FeralCommonDialog.Component[] style;

    /**
     * Seconds until the dialog closes itself as if dismissed with result 0; 0 or less never.
     */
    public float timeoutSeconds;
}
