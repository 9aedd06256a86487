/*
 * Shows the FeralNet account state that arrives through setState as status text, a spinner and a
 * timeout. Control leaves through close(), which fades the view; onAnimationFinished then clears
 * the activity's reference and resumes startup at nextState. A state that arrives before
 * onCreateView is held in pendingState and replayed there. Every setState cancels the previous
 * timeout before a waiting state posts a new one. The login button opens a TwoFieldDialogFragment
 * owned by this dialog, and the skip button closes the dialog at once.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

/**
 * The FeralNet account step of startup (ActivityAction 14). States: 0 checking the account, 1 not
 * signed in, 2 signed in, 3 login sent and pending, 4 login refused. The bottom bar (log in,
 * continue offline) is shown except once signed in. Signing in or continuing fades the dialog out,
 * closes it and lets startup go on. setState must be called on the UI thread.
 */
public final class FeralNetLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * How long a check or login may take before the timeout text shows, in milliseconds.
     */
    public static final long CHECK_TIMEOUT = 15000L;

    /**
     * Must be set before the dialog closes: onAnimationFinished reads its feralNetLoginDialog and
     * startup fields without a null check.
     */
    public FeralGameActivity listener;
    /**
     * The state to show once the views exist: the one the game reported last before that.
     */
    public int pendingState;
    /**
     * The startup step that runs once the dialog has closed.
     */
    public int nextState;
    public String gameName;
    public int state;
    public String firstValue;
    /**
     * True while state 3 stands; onClick then ignores the login button, so a second form cannot
     * open.
     */
    public boolean loginPending;
    /**
     * Cleared by states 1 and 4; nothing in this class sets it.
     */
    public boolean submitted;
    /**
     * closing stops a second fade from starting; closed, set in onAnimationFinished, stops a
     * second dismiss and a second startup advance.
     */
    public boolean closing;
    public boolean closed;

    public View dialogView;
    public View spinner;
    public TextView statusText;
    public View loadingBar;
    /**
     * Created in onCreateView, so it is null until the views exist; setState uses it only after
     * the dialogView check.
     */
    public FragmentTask timeoutTask;

    public FeralNetLoginDialog() {
    }

    public FeralNetLoginDialog(int unused) {
    }

    /**
     * A fade stopped early closes the dialog all the same.
     */
    public static void onAnimationCancelled(FeralNetLoginDialog dialog) {
        onAnimationFinished(dialog);
    }

    /**
     * The fade has ended: the dialog closes and startup goes on, once, though a cancelled fade
     * reports its end too.
     */
    public static void onAnimationFinished(FeralNetLoginDialog dialog) {
        if (!dialog.closed) {
            dialog.closed = true;
            dialog.dismiss();
            FeralGameActivity activity = dialog.listener;
            // The reference is cleared only while it still points at this dialog, so a newer
            // dialog held by the activity is kept.
            if (activity.feralNetLoginDialog == dialog) {
                activity.feralNetLoginDialog = null;
            }
            // For example, nextState 15 sets startupStep to 14 just before advanceStartup runs.
            activity.startupStep = dialog.nextState - 1;
            activity.advanceStartup();
        }
    }

    public void setState(int state) {
        // state is updated even before the views exist, so a reader of the field sees the latest
        // report.
        this.state = state;
        if (dialogView == null) {
            // Applied in onCreateView once the views exist.
            pendingState = state;
            return;
        }

        // Cancelling first makes each report restart the clock: 0 followed by 3 gives a full 15 s
        // counted from the 3, and a state that is not waiting leaves no timeout behind.
        dialogView.removeCallbacks(timeoutTask);
        // Hidden on every state change; nothing in this class shows it again.
        loadingBar.setVisibility(View.INVISIBLE);
        int textResId;
        switch (state) {
            case 0:
                textResId = R.string.feralnet_status_checking;
                break;
            case 2:
                textResId = R.string.feralnet_status_signed_in;
                loginPending = false;
                // close only starts the fade, so the signed-in text set below still shows during
                // the 300 ms animation.
                close();
                break;
            case 3:
                textResId = R.string.feralnet_status_checking;
                loginPending = true;
                break;
            case 4:
                textResId = R.string.feralnet_status_failed;
                // A refused login may be tried again.
                loginPending = false;
                submitted = false;
                break;
            // State 1 and any unknown number land here.
            default:
                textResId = R.string.feralnet_status_signed_out;
                loginPending = false;
                submitted = false;
                break;
        }
        statusText.setText(textResId);
        boolean waiting = (state == 0 || state == 3);
        spinner.setVisibility(waiting ? View.VISIBLE : View.INVISIBLE);
        if (waiting) {
            // Without an answer in time, FragmentTask shows the timeout text.
            dialogView.postDelayed(timeoutTask, CHECK_TIMEOUT);
        }
        // Run in place rather than posted, so the overlay matches the new state before setState
        // returns.
        new OverlayUpdateTask(this, state != 2, 1).run();
    }

    /**
     * Fades the dialog out; AnimatorCallbackListener kind 0 reports the end.
     */
    public void close() {
        // A second close, such as skip pressed just as a sign-in arrives, is ignored while the
        // first fade runs.
        if (!closing) {
            closing = true;
            dialogView.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorCallbackListener(this, 0));
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks during the fade are dropped, so a login form cannot open on a closing dialog.
        if (closing) {
            return;
        }
        if (view.getId() == R.id.feralnet_login) {
            if (loginPending) {
                return;
            }
            // The login form starts with the name entered last.
            TwoFieldDialogFragment form = new TwoFieldDialogFragment(0);
            form.owner = this;
            form.initialText = firstValue;
            form.show(getFragmentManager(), null);
        } else if (view.getId() == R.id.feralnet_skip) {
            // Cancelled before the fade so the timeout cannot fire during the 300 ms animation.
            dialogView.removeCallbacks(timeoutTask);
            close();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        final Window window = dialog.getWindow();
        if (window != null) {
            // Immersive fullscreen with hidden navigation
            window.getDecorView().setSystemUiVisibility(3846);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.fragment_dialog_feralnet, container, false);
        spinner = dialogView.findViewById(R.id.feralnet_spinner);
        statusText = dialogView.findViewById(R.id.feralnet_status);
        loadingBar = dialogView.findViewById(R.id.feralnet_loading);
        // The game's name heads the dialog when it has one.
        if (gameName != null) {
            ((TextView) dialogView.findViewById(R.id.feralnet_title)).setText(gameName);
        }
        dialogView.findViewById(R.id.feralnet_login).setOnClickListener(this);
        dialogView.findViewById(R.id.feralnet_skip).setOnClickListener(this);
        // setState below may post it at once, so it must exist before the replay.
        timeoutTask = new FragmentTask(this, 4);

        // Replays the last state reported before the views existed, or 0 if none was.
        setState(pendingState);
        return dialogView;
    }

    @Override
    public void onDestroyView() {
        // Keeps a pending timeout from running after the views are torn down.
        dialogView.removeCallbacks(timeoutTask);
        super.onDestroyView();
    }
}
