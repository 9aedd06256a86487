/*
 * Base for the framework's dialogs, with a static queue and flag that decide whether show displays
 * a dialog now or defers it. Saved state is discarded on both sides, so a recreated dialog starts
 * from its fields, and dialogs cannot be cancelled by the user. On start the dialog window hides
 * the navigation bar in immersive mode and resizes for the soft keyboard. When the navigation bar
 * reappears, a delayed task is posted once until the next start.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.LinkedList;

/**
 * While deferNow is false, show queues dialogs that are not alwaysShow in pendingDialogs, and
 * dismiss only takes a queued dialog off the queue.
 */
public abstract class BaseDialogFragment extends DialogFragment
        implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Queued dialogs are kept in the order they were passed to show. This list is shared by every
     * subclass.
     */
    public static final LinkedList pendingDialogs = new LinkedList<>();
    /**
     * This static flag is shared by every dialog.
     */
    public static boolean deferNow = false;

    public View decorView;
    /**
     * When set, show always displays the dialog, whatever deferNow says.
     */
    public boolean alwaysShow = false;
    public boolean fullscreen = false;
    /**
     * Set when a restore task is posted and cleared on each start, so repeated visibility changes
     * post at most one task.
     */
    public boolean restorePending;
    public int systemUiFlags;

    @Override
    public void dismiss() {
        // Dialogs that were only queued are removed from the queue instead of being dismissed
        if (pendingDialogs.contains(this)) {
            pendingDialogs.remove(this);
        } else {
            super.dismiss();
        }
    }

    /**
     * Here both arguments are ignored and the dialog is simply dismissed.
     */
    public void dismissWithResult(int buttonId, int resultCode) {
        this.dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Passing null makes the framework ignore any saved state.
        super.onCreate(null);
        // Back presses and outside taps cannot close the dialog.
        this.setCancelable(false);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Clearing the bundle leaves nothing to restore, which pairs with onCreate passing null.
        bundle.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = this.getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                this.decorView = window.getDecorView();
                int flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                // The applied flags are kept in systemUiFlags.
                this.systemUiFlags = flags;
                this.decorView.setSystemUiVisibility(flags);
                this.decorView.setOnSystemUiVisibilityChangeListener(this);
                final WindowManager.LayoutParams attributes = window.getAttributes();
                flags = 0;
                if (attributes != null) {
                    flags = attributes.softInputMode;
                }
                // ADJUST_RESIZE is ORed into the current soft input mode so the other bits are
                // kept.
                window.setSoftInputMode(flags | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        this.restorePending = false;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if (!this.restorePending) {
            // Only a change that shows the navigation bar posts the task. For example, visibility
            // 0 posts it, while a value containing HIDE_NAVIGATION does not.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                this.restorePending = true;
                // Posts FragmentTask with code 1 on the decor view, 500 ms later.
                this.decorView.postDelayed(new FragmentTask(this, 1), 500L);
            }
        }
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // Queue the dialog unless dialogs may be shown right now
        if (!deferNow && !this.alwaysShow) {
            // A queued dialog is never added to the manager, and dismiss only takes it back off
            // this queue.
            pendingDialogs.addLast(this);
        } else {
            super.show(manager, tag);
        }
    }

}
