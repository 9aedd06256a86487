/*
 * Asks for two text values in an alert dialog and submits them as a FeralNet login through owner.
 * OK is enabled only while both fields are non-empty. Pressing it sets confirmed, and the
 * submission itself happens in onDismiss, once per owner, gated by owner's loginPending and
 * submitted flags. initialText prefills the first field.
 */
package com.belrebex.framework.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrebex.framework.R;

public final class TwoFieldDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener, TextWatcher {

	public FeralNetLoginDialog owner;
	public boolean confirmed;
	public EditText firstField;
	public EditText secondField;
	public Button okButton;
	public String initialText;

	public TwoFieldDialogFragment() {
	}

	public TwoFieldDialogFragment(int unused) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		final String first = firstField.getText().toString();
		final String second = secondField.getText().toString();

		// Both fields must be non-empty for OK to be enabled; whitespace still counts as text.
		okButton.setEnabled(!first.isEmpty() && !second.isEmpty());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button confirms; the input is handled in onDismiss
		if (which == DialogInterface.BUTTON_POSITIVE) {
			confirmed = true;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.fragment_dialog_twofield, null);
		firstField = dialogView.findViewById(R.id.twofield_first);
		secondField = dialogView.findViewById(R.id.twofield_second);

		// Reset on every creation, so a confirm from an earlier showing cannot carry over.
		confirmed = false;

		// if there was already a value for the first field, start up with it pre-filled
		if (initialText != null && !initialText.isEmpty()) {
			firstField.setText(initialText);
		}

		final AlertDialog dialog = builder.setView(dialogView).setPositiveButton(R.string.ok_button, this).setNegativeButton(R.string.cancel_button, this).create();
		// Touches outside the dialog do not cancel it.
		dialog.setCanceledOnTouchOutside(false);
		// Immersive fullscreen with hidden navigation
		dialog.getWindow().getDecorView().setSystemUiVisibility(3846);
		dialog.getWindow().setSoftInputMode(21 | 32);
		// Listeners are added after the prefill, so setting initialText does not call
		// afterTextChanged while okButton is still null.
		firstField.addTextChangedListener(this);
		secondField.addTextChangedListener(this);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Skipped when owner already has a login pending or submitted, so a repeat dismiss does
		// not send a second login.
		if (owner != null && confirmed && !owner.loginPending && !owner.submitted) {
			owner.firstValue = firstField.getText().toString();
			owner.listener.loginFeralNet(owner.firstValue, secondField.getText().toString());
			owner.submitted = true;
			owner.setState(3);
		}

		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		super.onStart();

		final AlertDialog dialog = (AlertDialog)getDialog();
		// The AlertDialog's buttons exist only once super.onStart has shown the dialog. OK starts
		// disabled even when the first field is prefilled, until an edit in either field rechecks
		// both.
		okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setEnabled(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
