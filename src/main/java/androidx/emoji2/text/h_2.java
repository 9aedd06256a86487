/*
 * Turns a posted job into UI work on whatever thread runs it: either a licence failure dialog that
 * passes the chosen button back through DialogClickListener, or one step of an overlay drag. run
 * casts the owner in c without a check, so it must be the type its kind expects. Any kind other
 * than 1 is handled as an overlay move.
 */
package androidx.emoji2.text;

import android.app.AlertDialog;

import com.belrebex.framework.DialogClickListener;
import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.LicenseCallback2;
import com.belrebex.framework.R;
import com.belrebex.framework.fragments.FeralOverlay;

/**
 * A UI job posted with its owner in c, chosen by kind. Kind 1 shows one of the two licence dialogs
 * (value 0, a RETRY answer: the check failed, with retry and quit; value 1: not licensed, with
 * store page and quit). Kind 2 moves the overlay to value pixels from fully closed while the game
 * drags it.
 */
public final class h_2 implements Runnable {
    public final Object c;
    public final int value;
    public final int kind;

    public h_2(Object owner, int value, int kind) {
        this.c = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                FeralGameActivity activity = ((LicenseCallback2) this.c).activity;
                // setCancelable(false) stops a back press from closing the dialog, so the player
                // has to pick one of its two buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(activity.getResources().getString(R.string.title_licensing_error))
                        .setCancelable(false);
                // The choices are DialogClickListener's: 1 store page, 0 quit, 3 restart, 2 quit.
                if (this.value != 0) {
                    builder.setMessage(activity.getResources().getString(R.string.licence_not_licensed))
                            .setPositiveButton(activity.getResources().getString(R.string.buy_button), new DialogClickListener(this, 1))
                            .setNegativeButton(activity.getResources().getString(R.string.quit_button), new DialogClickListener(this, 0));
                } else {
                    builder.setMessage(activity.getResources().getString(R.string.licence_check_failed))
                            .setPositiveButton(activity.getResources().getString(R.string.retry_button), new DialogClickListener(this, 3))
                            .setNegativeButton(activity.getResources().getString(R.string.quit_button), new DialogClickListener(this, 2));
                }
                // builder.show() needs a thread with a Looper, normally the UI thread, so this job
                // has to run there.
                builder.show();
                break;
            }
            default: {
                FeralOverlay overlay = (FeralOverlay) this.c;
                if (overlay.contentView != null) {
                    // The dialog is brought up on the first move; later moves only slide it.
                    FeralOverlay.activateDialog(overlay);
                    // The offset stays negative until the overlay is fully open. With dialogWidth
                    // 400 and value 150 the offset is -250; value 400 gives 0.
                    overlay.applySlideOffset(-overlay.dialogWidth + this.value);
                } else {
                    // Before the views exist the position is kept and applied in onCreateView.
                    overlay.pendingPosition = this.value;
                    // The overlay is offered to be shown by the same call onStart makes once the
                    // activity is started.
                    FeralOverlay.showIfReady(overlay);
                }
                break;
            }
        }
    }
}
