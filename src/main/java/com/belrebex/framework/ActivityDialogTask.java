package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Shows a simple dialog for variant 0; any other variant requests a visual-state callback from the
 * offscreen web view.
 */
public final class ActivityDialogTask implements Runnable {
    public final FeralGameActivity activity;
    public final int context;
    public final int variant;

    public ActivityDialogTask(FeralGameActivity act, int ctx, int v) {
        this.variant = v;
        this.activity = act;
        this.context = ctx;
    }

    @Override
    public final void run() {
        FeralGameActivity runner;
        switch (this.variant) {
            case 0:
                // Context 1 gets a one-button dialog and every other value gets two buttons; the
                // handler variant has to match that choice.
                if (this.context == 1) {
                    runner = this.activity;
                    FeralCommonDialog.showSimple(runner, new DialogResultHandler(this, 0), null, runner.getResources().getString(R.string.data_files_unreadable), runner.getResources().getString(R.string.button_ok), null);
                } else {
                    runner = this.activity;
                    String content = runner.getString(R.string.data_files_missing);
                    FeralCommonDialog.showSimple(runner, new DialogResultHandler(this, 1), null, content, runner.getResources().getString(R.string.button_ok), runner.getResources().getString(R.string.button_cancel));
                }
                break;
            default:
                FeralOffscreenWebView view = this.activity.offscreenWebView;
                // Nothing happens when there is no offscreen web view.
                if (view != null) {
                    WebViewSnapshotCallback cb = new WebViewSnapshotCallback(view, this.context);
                    view.postVisualStateCallback(0L, cb);
                }
        }
    }
}
