/*
 * Each run creates a new ActionDialogFragment, copies the layout, request code, fullscreen and
 * animation values into it, makes the activity its handler, and shows it under the given tag.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.ActionDialogFragment;

/**
 * Shows an action dialog.
 */
public final class DialogShower implements Runnable {
    public final FeralGameActivity activity;
    public final int layoutResId;
    public final int requestCode;
    public final boolean fullscreen;
    public final boolean animated;
    public final String tag;

    public DialogShower(FeralGameActivity activity, int layoutResId, int requestCode, boolean fullscreen, boolean animated, String tag) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.requestCode = requestCode;
        this.fullscreen = fullscreen;
        this.animated = animated;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // A fresh fragment is made on every run, so running the same DialogShower twice shows two
        // dialogs.
        ActionDialogFragment dialog = new ActionDialogFragment(0);
        dialog.layoutResId = this.layoutResId;
        dialog.handler = this.activity;
        dialog.requestCode = this.requestCode;
        dialog.fullscreen2 = this.fullscreen;
        dialog.animated = this.animated;
        dialog.show(this.activity.getFragmentManager(), this.tag);
    }
}
