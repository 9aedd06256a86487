/*
 * Builds and shows a dialog fragment from a title, a message, a note, up to three buttons and a
 * list of components. The components are a progress bar, a checkbox grid and a text field, and
 * their views are stacked vertically in the dialog body. Each dialog is registered in openDialogs
 * under the caller's id, so a new dialog with the same id replaces the old entry. When a button is
 * pressed, dismissWithResult collects each component's return value and passes them to the
 * listener. The listener's answer decides whether the dialog stays open.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.belrebex.framework.FileNameFilter;
import com.belrebex.framework.R;
import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;

@KeepName
@SuppressWarnings("unused")
public class FeralCommonDialog extends BaseCommonDialog {

    public static FeralCommonDialog create(int dialogId, Activity activity, DialogCommandListener listener,
                                           String title, String message, String note, String[] options, int[] resultCodes, Component[] components)
    {
        final FeralCommonDialog dialog = new FeralCommonDialog();

        // Entered in openDialogs under the caller's id, which FragmentRunner looks up.
        openDialogs.remove(dialog.dialogId);
        dialog.dialogId = dialogId;
        // put overwrites any dialog already stored under this id.
        openDialogs.put(dialogId, dialog);

        dialog.title = title;
        // The title is stored in any case, and it is pushed into the view only if the view already
        // exists.
        if (dialog.titleView != null)
            BaseCommonDialog.setHtmlText(dialog.titleView, title);
        
        dialog.message = message;
        if (dialog.messageView != null)
            BaseCommonDialog.setHtmlText(dialog.messageView, message);

        dialog.setNote(note);

        if (options != null && options.length > 0)
        {
            for (int i = 0; i < options.length && i < 3; i++)
            {
                if (options[i] != null && !options[i].isEmpty())
                {
                    int resultCode = 0;

                    if (resultCodes != null && resultCodes.length > i)
                        resultCode = resultCodes[i];

                    // Button numbers are 1-based: option index i goes to button i + 1.
                    dialog.setButton(i + 1, 0, resultCode, options[i]);
                }
            }
        }

        ArrayList<View> views = new ArrayList<>();
        EditText lastEditText = null;
        // This LinearLayout is the parent passed to each component while it is inflated. It
        // becomes the dialog's view only when two or more components produce views.
        View view = new LinearLayout(activity);

        if (components != null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            for (Component c : components)
            {
                View componentView = c.CreateView(inflater, (LinearLayout) view, dialog);
                // A component that returns null, such as a checkbox component with no labels, adds
                // nothing.
                if (componentView != null)
                {
                    views.add(componentView);

                    // Type 3 is ComponentText. Each later text field overwrites lastEditText, so
                    // only the last one is kept.
                    if (c.mType == 3)
                        lastEditText = componentView.findViewById(R.id.component_edittext);
                }
            }
        }

        if (views.size() > 0)
        {
            if (lastEditText != null)
            {
                // The last text edit box gets the "done" action instead of "next".
                lastEditText.setImeOptions((lastEditText.getImeOptions() & ~EditorInfo.IME_ACTION_NEXT) | EditorInfo.IME_ACTION_DONE);
            }

            if (views.size() > 1)
            {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);

                for (View page : views)
                    ((LinearLayout) view).addView(page);
            }
            else
                view = views.get(0);

            dialog.setCustomView(view);
        }

        dialog.listener = listener;
        dialog.components = components;

        dialog.show(activity.getFragmentManager(), null);

        return dialog;
    }

    public static void showSimple(Activity context, DialogCommandListener listener, String message,
                                  String subMessage, String button0, String button1)
    {
        String[] options = {button0, button1};
        int[] resultCodes = {1, 2};

        create(DIALOG_ID_SIMPLE_DIALOG, context, listener, null, message, subMessage, options, resultCodes, null);
    }

    /**
     * Using registered COMMAND listener if it exists, pass the given commands (and any component
     * values returned via Component.GetReturnValue) back to the calling object, then dismiss ourselves
     * unless the listener returns true
     *
     * @param buttonId Button number to return to the command listener
     * @param resultCode Result code to return to the command listener
     */
    @Override
    public final void dismissWithResult(int buttonId, int resultCode)
    {
        // A result code of 0, such as an option whose code is missing, closes the dialog without
        // notifying the listener.
        if (listener != null && resultCode != 0)
        {
            Object[] values = null;

            if (components != null && components.length > 0)
            {
                // values runs parallel to components: entry i is the return value of component i.
                // It stays null when there are no components.
                values = new Object[components.length];
                for (int i = 0; i < components.length; i++)
                    values[i] = components[i].GetReturnValue();
            }

            // If the listener returns true, the dialog stays open, for example so the input can be
            // corrected.
            if (!listener.onDialogCommand(this, buttonId, resultCode, values))
                dismiss();
        }
        else
            dismiss();
    }

    @Keep
    public static abstract class Component
    {
        /**
         * Each subclass constructor sets this: 1 is the progress bar, 2 the checkboxes and 3 the
         * text field. create checks for 3 to find text boxes.
         */
        int mType;

        public abstract View CreateView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog dialog);
        public abstract Object GetReturnValue();
    }

    @Keep
    public static class ComponentProgressBar extends Component
    {
        public ComponentProgressBar()
        {
            mType = 1;
        }

        public float mPercent;

        @Override
        public View CreateView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog dialog)
        {
            View view = inflater.inflate(R.layout.dialog_component_progress, container, false);

            ProgressBar progressBar = view.findViewById(R.id.component_progress);
            // mPercent is a fraction scaled by 100, so 0.5 becomes progress 50.
            progressBar.setProgress((int)(mPercent * 100));

            return view;
        }

        @Override
        public Object GetReturnValue()
        {
            return null;
        }
    }

    @Keep
    public static class ComponentCheckboxes extends Component
    {
        public ComponentCheckboxes()
        {
            mType = 2;
        }

        public String[] mLabels;
        public String[] mIDs;
        public boolean[] mValues;
        public boolean mTableItemsAllowSelection;

        @Override
        public View CreateView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog dialog)
        {
            View view;

            if (mLabels != null && mLabels.length > 0)
            {
                // check if IDs aren't provided for any checkboxes, in which case we'll switch to a single column list
                boolean singleColumnOnly = true;
                // mIDs is read at the same indexes as mLabels. The grid drops to one column only
                // when every ID is null or empty; any non-empty ID keeps the layout's column
                // count.
                for (int i = 0; i < mLabels.length; i++)
                    singleColumnOnly &= (mIDs[i] == null || mIDs[i].isEmpty());

                view = inflater.inflate(R.layout.dialog_component_checkboxes, container, false);
                GridView grid = view.findViewById(R.id.component_grid);

                if (singleColumnOnly)
                    grid.setNumColumns(1);

                grid.setFocusable(false);

                // The adapter gets this component and the dialog, along with the inflater, to
                // build the grid cells.
                CheckboxAdapter adapter = new CheckboxAdapter();
                adapter.inflater = inflater;
                adapter.checkboxes = this;
                adapter.dialog = dialog;

                grid.setAdapter(adapter);

                return view;
            }

            return null;
        }

        @Override
        public Object GetReturnValue()
        {
            // This returns the mValues array itself, so the listener sees whatever state the array
            // holds when the button is pressed.
            return mValues;
        }
    }

    @Keep
    public static class ComponentText extends Component
    {
        public ComponentText()
        {
            mType = 3;
            // Keyboard mode defaults to 1 unless the caller changes it.
            mKeyboardMode = 1;
        }

        public String mLabel;
        public String mHint;
        public String mValue;

        public int mKeyboardMode;
        public int mKeyboardFlags;

        EditText mEditText;

        @Override
        public View CreateView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog dialog)
        {
            View view = inflater.inflate(R.layout.dialog_component_text, container, false);

            boolean hasLabel = (mLabel != null && !mLabel.isEmpty());

            TextView label = view.findViewById(R.id.component_label);
            label.setText(mLabel);
            label.setVisibility(hasLabel ? View.VISIBLE : View.GONE);

            EditText edit = view.findViewById(R.id.component_edittext);
            edit.setHint(mHint);
            edit.setText(mValue);

            // The same input type is used for the field and for the FileNameFilter below.
            int type = KeyboardTypes.toInputType(mKeyboardMode, mKeyboardFlags);
            edit.setInputType(type);

            // Bit 0x01 of mKeyboardFlags turns off suggestions. For example, flags 1 clears
            // IME_FLAG_NO_FULLSCREEN and disables select-all on focus.
            boolean suggestionsEnabled = (mKeyboardFlags & 0x01) == 0;

            // Every text field starts with IME_ACTION_NEXT so the keyboard moves to the next
            // field. create later switches the last field to IME_ACTION_DONE.
            int options = edit.getImeOptions() | EditorInfo.IME_ACTION_NEXT;
            if (!suggestionsEnabled)
                options &= ~EditorInfo.IME_FLAG_NO_FULLSCREEN;

            edit.setImeOptions(options);
            edit.setSelectAllOnFocus(suggestionsEnabled);

            // Keyboard mode 5 hides the text cursor.
            if (mKeyboardMode == 5)
                edit.setCursorVisible(false);

            InputFilter[] filters = new InputFilter[]{
                    new FileNameFilter(type) };
            // setFilters replaces the field's existing input filters with this single
            // FileNameFilter.
            edit.setFilters(filters);

            // The field is kept so GetReturnValue reads the live text. Before CreateView runs,
            // GetReturnValue returns mValue as it was set.
            mEditText = edit;

            return view;
        }

        @Override
        public Object GetReturnValue()
        {
            if (mEditText != null)
                mValue = mEditText.getText().toString();

            return mValue;
        }
    }

    public static final int DIALOG_ID_SIMPLE_DIALOG = 0;

    /**
     * This is called from dismissWithResult with the button number, result code and component
     * values.
     */
    public DialogCommandListener listener;

    public Component[] components = null;
}
