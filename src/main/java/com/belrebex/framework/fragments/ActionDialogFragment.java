/*
 * Shows a dialog whose content is inflated from layoutResId, so the caller sets the public fields
 * before the fragment creates its views. Each clickable child of the custom_dialog_buttons
 * container sends its String tag, along with requestCode, to the handler through
 * completeCustomDialog. The dialog is dismissed only when that call returns false. fullscreen2
 * picks the theme and window size, and animated adds a slide animation when the dialog starts.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

public final class ActionDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public int layoutResId;
    public DialogHandler handler;
    public int requestCode;
    public boolean fullscreen2;
    public boolean animated;

    public ActionDialogFragment() {
    }

    public ActionDialogFragment(int unused) {
    }

    @Override
    public final void onClick(View v) {
        // The dialog stays open while the handler reports the click as handled
        boolean keepOpen = true;
        // A null handler, or a view whose tag is not a String, leaves keepOpen true, so the click
        // does nothing. The cast requires the handler to be a FeralGameActivity at runtime.
        if (this.handler != null && v.getTag() instanceof String) {
            keepOpen = ((FeralGameActivity) this.handler).completeCustomDialog(this.requestCode, (String) v.getTag());
        }
        if (!keepOpen) {
            this.dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // This reads this class's own fullscreen2 flag, not the fullscreen flag inherited from
        // BaseDialogFragment.
        final int theme = this.fullscreen2 ? R.style.DialogFullscreen : R.style.DialogWindowed;
        Dialog dialog = new Dialog(this.getActivity(), theme);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            window.setGravity(Gravity.CENTER);
            // Fullscreen mode fills the parent and hides the status bar. Windowed mode wraps its
            // content and stays centred.
            if (this.fullscreen2) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setFlags(0, 0);
            }
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because DialogFragment attaches the
        // returned view to the dialog itself.
        View rootView = inflater.inflate(this.layoutResId, container, false);
        if (rootView != null) {
            ViewGroup buttonContainer = rootView.findViewById(R.id.custom_dialog_buttons);
            if (buttonContainer != null) {
                final int childCount = buttonContainer.getChildCount();
                // Only direct children of the button container are scanned. Clickable views nested
                // deeper never get this listener.
                for (int i = 0; i < childCount; ++i) {
                    View button = buttonContainer.getChildAt(i);
                    if (button.isClickable()) {
                        button.setOnClickListener(this);
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The animation is applied in onStart because getDialog() only returns a dialog once
        // onCreateDialog has run.
        if (this.animated) {
            final Window window = this.getDialog().getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DialogAnimationSlide);
            }
        }
    }

}
