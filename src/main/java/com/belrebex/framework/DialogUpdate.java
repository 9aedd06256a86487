/*
 * Plain fields that showProgressDialog fills from the engine's arguments. startDownload sends only
 * progress, which leaves the texts null and resultCode 0.
 */
package com.belrebex.framework;

/**
 * One show-or-update of the progress dialog, run by UiTask kind 1. Null texts leave the shown text
 * unchanged; a negative progress means the amount is not known.
 */
public final class DialogUpdate {
    public FeralGameActivity activity;
    public int dialogId;
    public String title;
    public String message;
    public String note;
    public String buttonText;
    public int resultCode;
    public float progress;
}
