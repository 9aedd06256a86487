/*
 * Collects text through the soft keyboard using an almost transparent full-screen dialog that
 * holds an EditText. The text field holds the value: callers set text, inputType and maxLength
 * before onStart, which applies them. After each edit, onTextChanged stores the new text, letting
 * gameActivity rewrite it, and afterTextChanged writes any difference back into the EditText.
 * FragmentDialog closes the dialog on any touch or on focus loss, and this class closes it on any
 * editor action. The activity's dialog focus is raised when the dialog is created and dropped on
 * dismiss.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

public final class TextEntryDialog extends DialogFragment implements TextInputDialog, TextWatcher, TextView.OnEditorActionListener {
	/**
	 * When set, every edit is passed to updateTextInput, and its result becomes text.
	 */
	public FeralGameActivity gameActivity;
	public boolean singleLine;
	public int inputType;
	public int maxLength;
	public EditText editText;
	public String text;
	public View rootView;

	public TextEntryDialog() {
	}

	public TextEntryDialog(int unused) {
	}

	@Override
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// In single-line mode a trailing newline (char 10) clears text, and the check below then
		// empties the field.
		if (s.length() > 0 && singleLine) {
			if (s.charAt(s.length() - 1) == 10) {
				text = "";
			}
		}
		// The listener is removed while writing back so setText does not fire onTextChanged again,
		// and the cursor moves to the end.
		if (!text.contentEquals(s.toString())) {
			editText.removeTextChangedListener(this);
			editText.setText(text);
			editText.setSelection(editText.getText().length());
			editText.addTextChangedListener(this);
		}
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int charLength, int charAfter) {
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new FragmentDialog(this, getActivity());
		final Window window = dialog.getWindow();
		if (window != null) {
			// Immersive fullscreen with hidden navigation
			window.getDecorView().setSystemUiVisibility(3846);
			window.setSoftInputMode(21 | 32);
			window.getAttributes().dimAmount = 0;
			// An alpha of 0.001 makes the dialog almost invisible while keeping the window present
			// for the keyboard.
			window.getAttributes().alpha = 0.001f;
		}
		((FeralGameActivity)getActivity()).addDialogFocus(true);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dialog_keyboard, container, false);
		editText = rootView.findViewById(R.id.edittext);
		editText.requestFocus();

		editText.setShowSoftInputOnFocus(true);

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		FeralGameActivity activity = (FeralGameActivity)getActivity();
		if (activity != null) {
			activity.addDialogFocus(false);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Dismiss this dialog on any editor action
		dismiss();

		// Returning false leaves the action unconsumed, so its default handling also runs.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// An inputType of 0 keeps the layout's own input type.
		if (inputType != 0) {
			editText.setInputType(inputType);

			// Without the multi-line flag, the field is held to one line.
			if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
				editText.setMaxLines(1);
			}
		}
		// setFilters replaces any filters from the layout with the single length limit.
		if (maxLength > 0) {
			final InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxLength);
			editText.setFilters(filters);
		}

		// Treat a missing text as empty
		if (text == null) {
			text = "";
		}
		// A listener from an earlier start is taken off, so it is attached once.
		editText.removeTextChangedListener(this);
		// text is set before the listener is attached, so loading it does not go through
		// onTextChanged.
		editText.setText(text);
		editText.setEnabled(true);
		editText.requestFocus();
		editText.setSelection(editText.getText().length());

		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int charBefore, int charCount) {
		if (gameActivity != null) {
			// A null result from updateTextInput is turned into an empty string below.
			text = gameActivity.updateTextInput(text, s, start, charBefore, charCount);
		} else {
			text = s.toString();
		}
		if (text == null) {
			text = "";
		}
	}
}
