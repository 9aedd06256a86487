package com.belrebex.framework;

import android.view.View;
import android.widget.ProgressBar;

import app.ui.support.CutoutTask;

import com.belrebex.framework.fragments.BaseCommonDialog;
import com.belrebex.framework.fragments.DialogButton;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Runs one UI action chosen by kind; payload must have the type that kind casts to, or a
 * ClassCastException follows.
 */
public final class UiTask implements Runnable {

	public final int kind;

	public final Object payload;

	public UiTask(Object payload, int kind) {
		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public final void run() {

		// Any kind outside 0 to 6 falls to the default and hides the system bars.
		switch (this.kind) {

		/*
		 * Hide the system bars
		 */
		default:
			ImmersiveModeListener imlistener = (ImmersiveModeListener)this.payload;
			imlistener.activity.getWindow().getDecorView().setSystemUiVisibility(3846);
			return;

		/*
		 * Start or stop listening for controller devices
		 */
		case 0:
			FeralGameControllerDetector gcdetector = (FeralGameControllerDetector)this.payload;
			// The listener stays registered only while tracking is enabled and the detector is
			// ready.
			if (!gcdetector.trackingEnabled || !gcdetector.ready) {
				gcdetector.inputManager.unregisterInputDeviceListener(gcdetector);
			} else {
				gcdetector.inputManager.registerInputDeviceListener(gcdetector, null);
				// After registering, devices that came or went while unregistered are reconciled.
				FeralGameControllerDetector.syncDevices(gcdetector);
			}
			return;

		/*
		 * Show or update the progress dialog
		 */
		case 1:
			DialogUpdate dialogUpdate = (DialogUpdate)this.payload;
			FeralGameActivity fgactivity = dialogUpdate.activity;

			BaseCommonDialog dialog = fgactivity.progressDialog;
			final int resultCode = dialogUpdate.resultCode;
			final String light = dialogUpdate.note;
			final String message = dialogUpdate.message;
			final String title = dialogUpdate.title;
			final float progress = dialogUpdate.progress;

			// An existing dialog is updated in place; null fields leave its current text
			// unchanged.
			if (dialog != null) {
				if (title != null) {
					dialog.title = title;
					if (dialog.titleView != null) {
						dialog.setHtmlText(dialog.titleView, title);
					}
				}
				if (message != null) {
					fgactivity.progressDialog.message = message;

					if (fgactivity.progressDialog.messageView != null) {
						fgactivity.progressDialog.setHtmlText(fgactivity.progressDialog.messageView, message);
					}
				}
				if (light != null) {
					fgactivity.progressDialog.setNote(light);
				}
				// A nonzero result code goes to the second button, and only if that button exists.
				if (resultCode != 0) {
					DialogButton buttons[] = fgactivity.progressDialog.buttonDefs;
					if (1 < buttons.length) {
						DialogButton button = buttons[1];
						if (button != null) {
							button.resultCode = resultCode;
						}
					}
				}
				float updateProgress = progress;
				// With a nonzero eventState, progress is spread across steps: progress 0.5,
				// downloadId 1, eventState 4 gives 0.375, shown as 37.
				if (fgactivity.eventState != 0) {
					updateProgress = (progress + fgactivity.downloadId) / fgactivity.eventState;
				}
				if (fgactivity.progressDialog.customView != null) {
					ProgressBar pbarinst = (ProgressBar)fgactivity.progressDialog.customView.findViewById(R.id.component_progress);
					if (pbarinst != null) {
						// Progress is a fraction, scaled by 100 and truncated, so 0.426 shows as
						// 42.
						pbarinst.setProgress( (int)(updateProgress * 100f));
					}
				}	
			}
			else {
				FeralCommonDialog alertdialog;

				// A new dialog shows the raw progress; eventState scaling applies only to the
				// update path.
				View view = fgactivity.getLayoutInflater().inflate(R.layout.dialog_component_progress, null);
				alertdialog = new FeralCommonDialog();
				alertdialog.dialogId = dialogUpdate.dialogId;
				alertdialog.title = title;
				if (alertdialog.titleView != null) {
					alertdialog.setHtmlText(alertdialog.titleView, title);
				}
				alertdialog.message = message;
				if (alertdialog.messageView != null) {
					alertdialog.setHtmlText(alertdialog.messageView, message);
				}
				alertdialog.setNote(light);
				alertdialog.setCustomView(view);
				if (dialogUpdate.buttonText != null) {
					alertdialog.setButton(2, 0, resultCode, dialogUpdate.buttonText);
				}
				ProgressBar pbarinst = (ProgressBar)view.findViewById(R.id.component_progress);
				// a negative progress means the amount is not known
				if (progress >= 0f) {
					pbarinst.setIndeterminate(false);
					pbarinst.setProgress( (int)(progress * 100f));
				} else {
					pbarinst.setIndeterminate(true);
				}
				alertdialog.listener = fgactivity;
				alertdialog.show(fgactivity.getFragmentManager(), null);
				// Stored so later updates and kind 2 reach this dialog instead of creating
				// another.
				fgactivity.progressDialog = alertdialog;
			}
			return;

			/*
			 * Remove the progress dialog
			 */
		case 2:
			ActivityAction activityAction = (ActivityAction) this.payload;
			dialog = activityAction.activity.progressDialog;
			if (dialog != null) {
				dialog.dismiss();
				activityAction.activity.progressDialog = null;
			}
			return;

			/*
			 * Remove the alert dialog if it is still the one shown
			 */
		case 3:
			// The payload is the kind 4 task, whose own payload is the CutoutTask.
			CutoutTask cutoutTask = (CutoutTask) ((UiTask) this.payload).payload;
			// Checked under dialogLock so only the alert still shown is dismissed and reported,
			// not a newer one.
			synchronized (FeralGameActivity.dialogLock) {
				BaseCommonDialog alert = ((DialogCreator) cutoutTask.creator).params.activity.alertDialog;
				if (alert == (FeralCommonDialog)cutoutTask.dialog) {
					alert.dismiss();
					cutoutTask = (CutoutTask) ((UiTask) this.payload).payload;
					((DialogCreator) cutoutTask.creator).params.activity.onDialogCommand((FeralCommonDialog)cutoutTask.dialog, 0, 0, null);
				}
			}
			return;

			/*
			 * Schedule the alert dialog removal on the UI thread
			 */
		case 4:
			// Reposts itself as kind 3 through runOnUiThread, where the dismissal happens.
			cutoutTask = (CutoutTask) this.payload;
			((DialogCreator) cutoutTask.creator).params.activity.runOnUiThread(new UiTask(this, 3));
			return;

			/*
			 * Set the progress dialog listener
			 */
		case 5:
			activityAction = (ActivityAction) this.payload;
			// A progress dialog must already exist here, or this throws NullPointerException.
			activityAction.activity.progressDialog.listener = new DispatchCallback(this, 5);
			return;

		/*
		 * Apply the license policy response
		 */
		case 6:
			((FeralGameActivity)((LicenseResultHandler)this.payload).context).reportStartupState(4874L, null);
			LicenseResultHandler lchecker = (LicenseResultHandler)this.payload;
			LicenseChecker2 handler = lchecker.checker;
			LicenseCallback apolicy = lchecker.check;
			// The policy update and the allow or deny call happen under the checker's lock; the
			// check is finished after the lock is released.
			synchronized (handler) {
				handler.policy.processServerResponse(2584, null);
				if (handler.policy.allowAccess()) {
					apolicy.listener.allow(2584);
				} else {
					apolicy.listener.dontAllow(2584);
				}
			}
			LicenseChecker2.finishCheck(((LicenseResultHandler)this.payload).checker, ((LicenseResultHandler)this.payload).check);
			return;
		}
	}
}
