/*
 * Runnable that acts on a FeralGameActivity according to variant. Variant 0 shows a data-file
 * dialog: code 1 reports unreadable files with one OK button, and any other code reports missing
 * files with OK and Cancel. Each dialog is wired to a DialogResultHandler whose variant matches.
 * Any other variant asks the activity's offscreen web view for a visual state callback that
 * carries code.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

public final class ActivityDialogTask implements Runnable {
    public final FeralGameActivity activity;
    public final int code;
    public final int variant;

    public ActivityDialogTask(FeralGameActivity activity, int code, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        FeralGameActivity activity;
        switch (this.variant) {
            case 0:
                // Code 1 gets a one-button dialog and every other value gets two buttons; the
                // handler variant has to match that choice.
                if (this.code == 1) {
                    activity = this.activity;
                    FeralCommonDialog.showSimple(activity, new DialogResultHandler(this, 0), null, activity.getResources().getString(R.string.data_files_unreadable), activity.getResources().getString(R.string.button_ok), null);
                } else {
                    activity = this.activity;
                    String content = activity.getString(R.string.data_files_missing);
                    FeralCommonDialog.showSimple(activity, new DialogResultHandler(this, 1), null, content, activity.getResources().getString(R.string.button_ok), activity.getResources().getString(R.string.button_cancel));
                }
                break;
            // postVisualStateCallback gets 0 as its request id, so the code travels inside
            // WebViewSnapshotCallback instead.
            default:
                FeralOffscreenWebView view = this.activity.offscreenWebView;
                // Without an offscreen web view the task does nothing.
                if (view != null) {
                    view.postVisualStateCallback(0L, new WebViewSnapshotCallback(view, this.code));
                }
        }
    }
}
