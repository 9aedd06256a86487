/*
 * Shows a full-screen calibration screen where the user drags a marker to mark a display notch,
 * then reports a signed notch size. The marker starts centred through a posted FragmentTask, and
 * FragmentDialog's touch handler moves it by writing offset and the view's notchPosition. On
 * confirm, offset is measured from the nearer edge, its sign is set by display rotation, and it is
 * clamped before being passed to setNotchSize. Cancel reports 0. Both buttons dismiss the dialog.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

public final class NotchCalibrationDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public NotchCallback callback;
	public Button confirmButton;
	public Button cancelButton;
	public FeralNotchCalibrationView calibrationView;

	/**
	 * Marker position in pixels from the calibration view's left edge, kept within 0 to the view
	 * width by its writers.
	 */
	public int offset;

	public NotchCalibrationDialogFragment() {
	}

	public NotchCalibrationDialogFragment(int unused) {
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			// callback must be a FeralGameActivity, because it is cast to one before use.
			if (callback != null) {
				// offset measured from the nearer edge of the view
				int newOffset;
				int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_270) {
					// With width 1000 at ROTATION_270, offset 200 gives -200 and offset 900 gives
					// 1000 - 900 = 100.
					if (offset < calibrationView.getWidth() - offset) {
						newOffset = -offset;
					}
					else {
						newOffset = calibrationView.getWidth() - offset;
					}
				}
				else {
					// At other rotations with width 1000, offset 200 gives 200 and offset 900
					// gives 900 - 1000 = -100.
					if (offset < calibrationView.getWidth() - offset) {
						newOffset = offset;
					}
					else {
						newOffset = offset - calibrationView.getWidth();
					}
				}
				// Cap adjustment values to +/- 1/4 of the view width
				final int maxOffset = (calibrationView.getWidth() / 4);
				// With width 1000, maxOffset is 250, so 300 becomes 250 and -400 becomes -250.
				newOffset = Math.min(Math.max(-maxOffset, newOffset), maxOffset);

				((FeralGameActivity)callback).setNotchSize(newOffset);
			}
		}
		else if (v == cancelButton) {
			// Cancelling reports a notch size of 0.
			if (callback != null) {
				((FeralGameActivity)callback).setNotchSize(0);
			}
		}

		// Reached for any click, so either button closes the dialog even when callback is null.
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new FragmentDialog(this, getActivity());
		final Window window = dialog.getWindow();
		if (window != null) {
			// Immersive fullscreen with hidden navigation
			window.getDecorView().setSystemUiVisibility(3846);
			window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated with no parent, so any layout params on its root are not applied
		// by a parent.
		View rootView = inflater.inflate(R.layout.fragment_dialog_notch, null);
		RelativeLayout dialogLayout = rootView.findViewById(R.id.dialog_notchbackground);
		dialogLayout.setBackgroundColor(0xFF000000);

		calibrationView = rootView.findViewById(R.id.notchcalibration);
		confirmButton = rootView.findViewById(R.id.notchconfirm);
		cancelButton = rootView.findViewById(R.id.notchcancel);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Posting the centring step lets it run after the current pass, when the view has a width;
		// before layout getWidth returns 0.
		calibrationView.post(new FragmentTask(this, 0));

		return rootView;
	}
}
