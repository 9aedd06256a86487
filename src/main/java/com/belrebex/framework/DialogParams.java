/*
 * Plain fields that showDialog fills from the engine's arguments and hands to DialogCreator, which
 * runs on the UI thread. Nothing here checks the values, so arrays may be null.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * What DialogCreator needs to build a common dialog. buttons and results go to
 * FeralCommonDialog.create as its options and resultCodes arguments.
 */
public final class DialogParams {
    public FeralGameActivity activity;
    public int dialogId;
    public String title;
    public String message;
    public String note;
    public String[] buttons;
    public int[] results;
    public FeralCommonDialog.Component[] components;

    /**
     * Seconds until the dialog closes itself as if dismissed with result 0; 0 or less never.
     */
    public float timeoutSeconds;
}
