/*
 * Runs one UI-thread action chosen by kind, with payload holding the object that action works on.
 * Each case casts payload to the type it expects, so a mismatched pair fails with
 * ClassCastException. The cases cover decor view flags, controller tracking, the progress dialog's
 * life cycle, license policy results and alert removal. Kind 4 posts a new task of kind 3 to the
 * UI thread, and kind 3 reaches the original payload through the wrapping task.
 */
package com.belrebex.framework;

import android.view.View;
import android.widget.ProgressBar;

import app.ui.support.CutoutTask;

import com.belrebex.framework.fragments.BaseCommonDialog;
import com.belrebex.framework.fragments.DialogButton;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class UiTask implements Runnable {

	public final int kind;

	public final Object payload;

	public UiTask(Object payload, int kind) {
		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public final void run() {

		switch (this.kind) {

		/*
		 * Hide the system bars
		 */
		default:
			ImmersiveModeListener listener = (ImmersiveModeListener)this.payload;
			listener.activity.getWindow().getDecorView().setSystemUiVisibility(3846);
			return;

		/*
		 * Start or stop listening for controller devices
		 */
		case 0:
			FeralGameControllerDetector detector = (FeralGameControllerDetector)this.payload;
			// Listening runs only when tracking is requested and the detector is ready; otherwise
			// the listener registration is removed.
			if (!detector.trackingEnabled || !detector.ready) {
				detector.inputManager.unregisterInputDeviceListener(detector);
			} else {
				detector.inputManager.registerInputDeviceListener(detector, null);
				// Syncing right after registering picks up devices that changed while the listener
				// was off.
				FeralGameControllerDetector.syncDevices(detector);
			}
			return;

		/*
		 * Show or update the progress dialog
		 */
		case 1:
			DialogUpdate dialogUpdate = (DialogUpdate)this.payload;
			FeralGameActivity activity = dialogUpdate.activity;

			BaseCommonDialog dialog = activity.progressDialog;
			final int resultCode = dialogUpdate.resultCode;
			final String note = dialogUpdate.note;
			final String message = dialogUpdate.message;
			final String title = dialogUpdate.title;
			final float progress = dialogUpdate.progress;

			// An existing dialog is updated field by field, and null fields leave the current text
			// in place; without a dialog, a new one is built from all fields.
			if (dialog != null) {
				if (title != null) {
					dialog.title = title;
					if (dialog.titleView != null) {
						dialog.setHtmlText(dialog.titleView, title);
					}
				}
				if (message != null) {
					activity.progressDialog.message = message;

					if (activity.progressDialog.messageView != null) {
						activity.progressDialog.setHtmlText(activity.progressDialog.messageView, message);
					}
				}
				if (note != null) {
					activity.progressDialog.setNote(note);
				}
				// A nonzero result code replaces the result of the second button definition, if
				// there is one.
				if (resultCode != 0) {
					DialogButton buttons[] = activity.progressDialog.buttonDefs;
					if (1 < buttons.length) {
						DialogButton button = buttons[1];
						if (button != null) {
							button.resultCode = resultCode;
						}
					}
				}
				// With eventState nonzero, progress is spread over several steps: progress 0.5,
				// downloadId 1 and eventState 4 give (0.5 + 1) / 4 = 0.375, shown as 37.
				float updateProgress = progress;
				if (activity.eventState != 0) {
					updateProgress = (progress + activity.downloadId) / activity.eventState;
				}
				if (activity.progressDialog.customView != null) {
					ProgressBar progressBar = activity.progressDialog.customView.findViewById(R.id.component_progress);
					if (progressBar != null) {
						progressBar.setProgress( (int)(updateProgress * 100f));
					}
				}	
			}
			else {
				FeralCommonDialog progressDialog;

				View view = activity.getLayoutInflater().inflate(R.layout.dialog_component_progress, null);
				progressDialog = new FeralCommonDialog();
				progressDialog.dialogId = dialogUpdate.dialogId;
				progressDialog.title = title;
				if (progressDialog.titleView != null) {
					progressDialog.setHtmlText(progressDialog.titleView, title);
				}
				progressDialog.message = message;
				if (progressDialog.messageView != null) {
					progressDialog.setHtmlText(progressDialog.messageView, message);
				}
				progressDialog.setNote(note);
				progressDialog.setCustomView(view);
				if (dialogUpdate.buttonText != null) {
					progressDialog.setButton(2, 0, resultCode, dialogUpdate.buttonText);
				}
				ProgressBar progressBar = view.findViewById(R.id.component_progress);
				// a negative progress means the amount is not known
				if (progress >= 0f) {
					progressBar.setIndeterminate(false);
					progressBar.setProgress( (int)(progress * 100f));
				} else {
					progressBar.setIndeterminate(true);
				}
				// Storing the dialog on the activity lets later kind 1 and kind 2 tasks find it.
				progressDialog.listener = activity;
				progressDialog.show(activity.getFragmentManager(), null);
				activity.progressDialog = progressDialog;
			}
			return;

			/*
			 * Remove the progress dialog
			 */
		case 2:
			ActivityAction activityAction = (ActivityAction) this.payload;
			// Clearing the field after dismissing makes the next kind 1 task build a fresh dialog.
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
			CutoutTask cutoutTask = (CutoutTask) ((UiTask) this.payload).payload;
			// The alert is dismissed only if it is still the dialog this task was made for, so a
			// newer alert is left alone.
			synchronized (FeralGameActivity.dialogLock) {
				BaseCommonDialog alert = ((DialogCreator) cutoutTask.owner).params.activity.alertDialog;
				if (alert == (FeralCommonDialog)cutoutTask.value) {
					alert.dismiss();
					cutoutTask = (CutoutTask) ((UiTask) this.payload).payload;
					((DialogCreator) cutoutTask.owner).params.activity.onDialogCommand((FeralCommonDialog)cutoutTask.value, 0, 0, null);
				}
			}
			return;

			/*
			 * Schedule the alert dialog removal on the UI thread
			 */
		case 4:
			cutoutTask = (CutoutTask) this.payload;
			((DialogCreator) cutoutTask.owner).params.activity.runOnUiThread(new UiTask(this, 3));
			return;

			/*
			 * Set the progress dialog listener
			 */
		case 5:
			activityAction = (ActivityAction) this.payload;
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
			// The policy decision is taken under the checker's lock, after the startup report, and
			// the check is finished only once the listener has been told.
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
