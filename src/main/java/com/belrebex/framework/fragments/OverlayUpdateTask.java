/*
 * Runs deferred visibility changes on a dialog fragment, chosen by kind. Kind 0 opens or closes a
 * FeralOverlay with a slide. If the overlay is not resumed yet, an open request is recorded in
 * tabPending and handed to showIfReady. Any other kind shows or hides a FeralNetLoginDialog's
 * bottom bar. target must match the type its kind expects.
 */
package com.belrebex.framework.fragments;

import android.view.View;

import com.belrebex.framework.R;

public final class OverlayUpdateTask implements Runnable {
    public final int kind;
    public final BaseDialogFragment target;
    public final boolean visible;

    public OverlayUpdateTask(BaseDialogFragment target, boolean visible, int kind) {
        this.kind = kind;
        this.target = target;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FeralOverlay overlay = (FeralOverlay) target;
                if (overlay.resumed) {
                    if (visible) {
                        // Stops any running slide on the content view before activating the dialog
                        // and starting the show slide.
                        overlay.contentView.animate().cancel();

                        FeralOverlay.activateDialog(overlay);
                        new OverlayShowListener(overlay, 0, overlay.backgroundAlpha);

                        // tabPending tracks the requested open state: true after an open, false
                        // after a close.
                        overlay.tabPending = true;
                    } else {
                        new OverlayHideListener(overlay);
                        overlay.tabPending = false;
                    }
                }
                else if (!overlay.fragmentShown) {
                    // overlay open request came in before the view is ready to support it
                    overlay.tabPending = true;
                    // A close request that arrives before the overlay is resumed has no effect.
                    FeralOverlay.showIfReady(overlay);
                }
                break;
            default:
                FeralNetLoginDialog feralNetLoginDialog = (FeralNetLoginDialog) target;
                View bottomBar = feralNetLoginDialog.dialogView.findViewById(R.id.feralAccountBottomBar);
                // GONE also removes the bar from layout, unlike INVISIBLE.
                bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
