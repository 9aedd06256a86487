package com.belrebex.framework;

import com.belrebex.framework.fragments.ActionDialogFragment;

/**
 * Shows an action dialog. The constructor names differ from the fields they feed: titleId goes to
 * layoutResId, messageId to requestCode, cancelable to fullscreen2 and dismissible to animated.
 */
public final class DialogShower implements Runnable {
    public final FeralGameActivity activity;
    public final int titleId;
    public final int messageId;
    public final boolean cancelable;
    public final boolean dismissible;
    public final String tag;

    public DialogShower(FeralGameActivity activity, int titleId, int messageId, boolean cancelable, boolean dismissible, String tag) {
        this.activity = activity;
        this.titleId = titleId;
        this.messageId = messageId;
        this.cancelable = cancelable;
        this.dismissible = dismissible;
        this.tag = tag;
    }

    @Override
    public final void run() {
        ActionDialogFragment dialog = new ActionDialogFragment(0);
        dialog.layoutResId = this.titleId;
        dialog.handler = this.activity;
        dialog.requestCode = this.messageId;
        dialog.fullscreen2 = this.cancelable;
        dialog.animated = this.dismissible;
        dialog.show(this.activity.getFragmentManager(), this.tag);
    }
}
