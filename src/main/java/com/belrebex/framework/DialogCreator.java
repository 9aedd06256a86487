/*
 * Closes the overlay if it is open, then builds a FeralCommonDialog from the stored params under
 * the shared dialog lock and keeps it as the activity's alertDialog. A positive timeout schedules
 * a CutoutTask on that dialog.
 */
package com.belrebex.framework;

import android.os.Handler;

import com.belrebex.framework.fragments.FeralCommonDialog;

import app.ui.support.CutoutTask;

public final class DialogCreator implements Runnable {
    public final DialogParams params;

    public DialogCreator(DialogParams params) {
        this.params = params;
    }

    @Override
    public final void run() {
        if (this.params.activity.overlay != null && this.params.activity.overlay.isOverlayOpened()) {
            this.params.activity.overlay.animateOpen(false);
        }

        // This is the same lock LicenseCallback2.allow holds.
        synchronized (FeralGameActivity.dialogLock) {
            DialogParams params = this.params;
            FeralCommonDialog dialog = FeralCommonDialog.create(params.dialogId, params.activity, params.activity, params.title, params.message, params.note, params.buttons, params.results, params.components);
            this.params.activity.alertDialog = dialog;

            // Seconds become milliseconds, so 2.5 becomes a delay of 2500. new Handler() binds to
            // the current thread's Looper, so run must be called on a thread that has one.
            if (this.params.timeoutSeconds > 0.0f) {
                (new Handler()).postDelayed(new CutoutTask(this, 4, dialog, false), Math.round(this.params.timeoutSeconds * 1000.0f));
            }
        }
    }
}
