/*
 * Acts as a Dialog whose input handling depends on which fragment built it: mode 0 for
 * NotchCalibrationDialogFragment, mode 1 for TextEntryDialog. In mode 0, touches move the
 * calibration notch. In mode 1, key events are handed to the fragment's EditText, and any touch or
 * loss of window focus hides the soft keyboard and dismisses the dialog. owner is cast back to the
 * concrete fragment type for the mode, so the two constructors keep mode and owner type matched.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrebex.framework.R;

import unnamed.ObfuscatedStrings;

public final class FragmentDialog extends Dialog {
	public final int mode;
	public final DialogFragment owner;

	public FragmentDialog(NotchCalibrationDialogFragment owner, Activity activity) {
		super(activity, R.style.DialogTransparentLeft);

        this.mode = 0;
		this.owner = owner;
	}

	public FragmentDialog(TextEntryDialog owner, Activity activity) {
		super(activity);

        this.mode = 1;
		this.owner = owner;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        switch (this.mode) {
            case 1:
                // Forwarding keys to the EditText lets typing reach it even though the dialog
                // window receives the event first; with no EditText yet, the default handling
                // runs.
                View editText = ((TextEntryDialog) this.owner).editText;
                if (editText != null) {
                    return editText.dispatchKeyEvent(event);
                }
        }
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        InputMethodManager inputManager = null;
        switch (this.mode) {
            case 1:
                TextEntryDialog entryDialog = (TextEntryDialog) this.owner;
                inputManager = (InputMethodManager) entryDialog.getActivity().getSystemService(ObfuscatedStrings.get(15));
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(entryDialog.editText.getWindowToken(), 0);
                    dismiss();
                }
                // The touch is consumed even when no InputMethodManager was found, in which case
                // the dialog stays open.
                return true;
        }
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch(this.mode) {
            case 0:
                NotchCalibrationDialogFragment notchDialog = (NotchCalibrationDialogFragment) this.owner;
                // X is clamped to the view's width, so with width 1000 a touch at -20 gives 0 and
                // one at 1200 gives 1000.
                notchDialog.offset = Math.min(notchDialog.calibrationView.getWidth(), Math.max(0, (int) event.getX()));
                notchDialog.calibrationView.notchPosition = notchDialog.offset;
                notchDialog.calibrationView.postInvalidate();
                return true;
        }
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        switch (this.mode) {
            case 1:
                super.onWindowFocusChanged(hasFocus);
                // Losing focus closes the dialog, and the keyboard is hidden before it goes, so it
                // does not stay up after the dialog is gone.
                if (!hasFocus) {
                    TextEntryDialog entryDialog = (TextEntryDialog) this.owner;
                    InputMethodManager inputManager = (InputMethodManager) entryDialog.getActivity().getSystemService(ObfuscatedStrings.get(15));
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(entryDialog.editText.getWindowToken(), 0);
                    }
                    dismiss();
                }
                return;
        }
		super.onWindowFocusChanged(hasFocus);
	}
}
