/*
 * Looks up an open BaseCommonDialog by id in the static openDialogs map and, if one is found,
 * posts a CutoutTask with code 5 for it to the UI thread.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.BaseCommonDialog;

import app.ui.support.CutoutTask;

public final class FragmentRunner implements Runnable {
    public final FeralGameActivity activity;
    public final int dialogId;
    public final int flags;
    public final boolean enabled;

    public FragmentRunner(FeralGameActivity activity, int dialogId, int flags, boolean enabled) {
        this.activity = activity;
        this.dialogId = dialogId;
        this.flags = flags;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        BaseCommonDialog dialog = null;
        // A missing id and an id mapped to null both leave dialog null, and then nothing is
        // posted.
        if (BaseCommonDialog.openDialogs.containsKey(this.dialogId)) {
            dialog = (BaseCommonDialog) BaseCommonDialog.openDialogs.get(this.dialogId);
        }

        if (dialog != null) {
            this.activity.runOnUiThread(new CutoutTask(this, 5, dialog, false));
        }
    }
}
