/*
 * Builds a dialog from the common_dialog layout: a title, a message and a note rendered from HTML
 * text, an optional custom view, and three button slots. Setters called before the views exist
 * only store their values, and onCreateView applies them. Setters called afterwards update the
 * views directly. A button click passes its slot and result code to dismissWithResult. A layout
 * listener moves the button row into the scrolling content when the content overflows, and
 * updateLayoutPadding recomputes the spacing for each arrangement. The activity's dialog focus is
 * raised when the dialog is created and lowered when it goes away.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;
import com.belrebex.framework.Utilities;

/**
 * Dialog with title, message, note, optional custom view and up to three buttons in slots numbered
 * 1 to 3. Each instance is entered in openDialogs under its id when built and removed in dismiss,
 * or when its dialog goes by another way.
 */
public class BaseCommonDialog extends BaseDialogFragment
        implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * This static map is shared by every instance and keyed by the boxed dialogId.
     */
    public static final ArrayMap openDialogs = new ArrayMap();

    /**
     * Null or empty text hides the view entirely (GONE). Otherwise the text is trimmed and
     * newlines become <br/> before HTML parsing, so the line breaks survive. Calling toString then
     * drops any styling. For example, "a\nb " becomes "a<br/>b" and displays as two lines.
     */
    public static void setHtmlText(TextView view, String text) {
        if (text == null || text.isEmpty()) {
            view.setText(null);
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(Html.fromHtml(text.trim().replace("\n", "<br/>")).toString());
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Index = slot number minus one. A null entry means that slot's button is hidden.
     */
    public final DialogButton[] buttonDefs;
    /**
     * This stays null until onCreateView runs. setButton checks it to decide whether to update
     * live views.
     */
    public Button[] buttons;
    public boolean compactLayout;
    public View customView;
    public int dialogId;
    public TextView messageView;
    public String message;
    public FrameLayout contentFrame;

    public String note;
    /**
     * Stays -1 until the buttons first move into the scroll area. After that it holds the layout
     * bottom recorded at the moment of the move.
     */
    public int layoutBottom;
    public ScrollView scrollView;
    public ViewGroup buttonContainer;
    public String title;
    public TextView titleView;

    public TextView noteView;

    {
        // Ids are allocated by pre-increment. For example, a counter at 4 gives this dialog id 5
        // and leaves the counter at 5.
        int id = Utilities.counter;
        Utilities.counter = id + 1;
        this.dialogId = id + 1;

        this.buttonDefs = new DialogButton[3];
        this.compactLayout = false;
        this.layoutBottom = -1;

        // The dialog is registered at construction time, before it is ever shown.
        openDialogs.put(this.dialogId, this);
    }

    public BaseCommonDialog() {
    }

    @Override
    public final void dismiss() {
        // Removes the entry by id. onDismiss also removes it by value, which covers dialogs closed
        // without calling this method.
        openDialogs.remove(this.dialogId);
        super.dismiss();
    }

    public final void setButton(int buttonId, int labelResId, int resultCode, String label) {
        // Only slots 1 to 3 are accepted, and only with a resource id or a non-empty label. For
        // example, buttonId 0 gives index -1 and is rejected. A rejected call leaves any earlier
        // definition in place.
        if (buttonId - 1 >= 0 && buttonId - 1 < this.buttonDefs.length && (labelResId != 0 || !(label == null || label.isEmpty()))) {
            DialogButton d = new DialogButton();
            d.label = label;
            d.labelResId = labelResId;
            d.resultCode = resultCode;
            d.enabled = true;
            this.buttonDefs[buttonId - 1] = d;
            // Before onCreateView the definition is only stored, and onCreateView applies it
            // later.
            if (this.buttons != null && this.buttons[buttonId - 1] != null) {
                // Built views show the button as onCreateView would.
                final Button button = this.buttons[buttonId - 1];
                // The label text takes precedence over labelResId.
                button.setText(label != null ? label : this.getActivity().getResources().getString(labelResId));
                button.setEnabled(true);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(this);
            }
        }
    }

    public final void setCustomView(View contentView) {
        this.customView = contentView;
        // Without views the value is only stored, and onCreateView calls this method again.
        if (this.contentFrame != null) {
            this.contentFrame.removeAllViews();
            if (this.customView != null) {
                this.contentFrame.addView(this.customView);
                this.contentFrame.setVisibility(View.VISIBLE);
            } else {
                this.contentFrame.setVisibility(View.GONE);
            }
            this.updateLayoutPadding();
        }
    }

    public final void setNote(String text) {
        this.note = text;
        if (this.noteView != null) {
            setHtmlText(this.noteView, text);
            this.updateLayoutPadding();
        }
    }

    /**
     * Recomputes visibility and padding for the note, the custom frame and the scroll content. The
     * note gets bottom padding only when something follows it or the layout is compact. The custom
     * frame drops its top padding when the note above already provides the gap. For example, in
     * the normal layout with both shown and spacing s, the note gets (s,s,s,0), the frame
     * (s,0,s,0), and the content bottom s.
     */
    public void updateLayoutPadding() {
        if (this.scrollView != null) {
            boolean showMessage = (this.messageView != null) && (this.messageView.getVisibility() == View.VISIBLE);
            boolean showNote = (this.noteView != null) && (this.noteView.getVisibility() == View.VISIBLE);
            boolean showCustom = (this.contentFrame != null) && (this.contentFrame.getVisibility() == View.VISIBLE);
            // The scroll view is hidden only when there is no message, no note and no custom view
            // at all.
            boolean hide = !(showMessage || showNote || (this.customView != null));
            this.scrollView.setVisibility(hide ? View.GONE : View.VISIBLE);
            // getDimension returns pixels as a float, which is truncated to an int here.
            int sidePad = (int) this.getActivity().getResources().getDimension(R.dimen.dialog_fragment_padding);
            int vertPad = sidePad;
            if (this.compactLayout) {
                vertPad = (int) this.getActivity().getResources().getDimension(R.dimen.dialog_fragment_vertical_padding);
            }

            if (showNote) {
                int padBottom = 0;
                if (showCustom || this.compactLayout) {
                    padBottom = vertPad;
                }
                this.noteView.setPadding(sidePad, vertPad, sidePad, padBottom);
            }
            if (showCustom) {
                int padTop = showNote ? 0 : vertPad;
                int padBottom = 0;
                if (this.compactLayout) {
                    padBottom = vertPad;
                }
                this.contentFrame.setPadding(sidePad, padTop, sidePad, padBottom);
            }
            // The scroll view's first child is expected to be a LinearLayout; any other type makes
            // this cast throw.
            LinearLayout scrollContainer = (LinearLayout) this.scrollView.getChildAt(0);
            if (scrollContainer != null) {
                int padBottom = 0;
                if (!this.compactLayout) {
                    padBottom = sidePad;
                }
                // In compact mode the buttons sit at the bottom of this container, so it gets no
                // bottom padding of its own.
                scrollContainer.setPadding(0, 0, 0, padBottom);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        if (view instanceof Button) {
            // onCreateView has already replaced the string tag with an Integer, so this unboxing
            // cast succeeds.
            final int buttonId = (Integer) view.getTag();
            if (buttonId > 0 && buttonId <= this.buttonDefs.length) {
                this.dismissWithResult(buttonId, this.buttonDefs[buttonId - 1].resultCode);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This uses the inherited fullscreen flag.
        final int theme = this.fullscreen ? R.style.DialogFullscreen : R.style.DialogWindowed;
        Dialog dialog = new Dialog(this.getActivity(), theme);
        Window window = dialog.getWindow();
        if (window != null) {
            int gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            // FILL covers both axes, so fullscreen fills the whole window while windowed mode
            // fills only vertically.
            gravity |= this.fullscreen ? Gravity.FILL : Gravity.FILL_VERTICAL;
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }
        ((FeralGameActivity) this.getActivity()).addDialogFocus(true);
        // addDialogFocus(true) here is balanced by addDialogFocus(false) in onDismiss.
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_dialog, container, false);
        this.scrollView = rootView.findViewById(R.id.dialog_scroll_view);
        this.buttonContainer = rootView.findViewById(R.id.dialog_button_container);
        this.titleView = rootView.findViewById(R.id.dialog_title_text);
        this.messageView = rootView.findViewById(R.id.dialog_message_text);
        this.noteView = rootView.findViewById(R.id.dialog_note_text);
        this.contentFrame = rootView.findViewById(R.id.dialog_content_frame);

        if (this.titleView != null) {
            setHtmlText(this.titleView, this.title);
        }

        if (this.messageView != null) {
            setHtmlText(this.messageView, this.message);
        }

        // setNote and setCustomView are called again now that the views exist. Each one also
        // refreshes the padding.
        this.setNote(this.note);

        this.setCustomView(this.customView);

        if (this.buttonContainer != null) {
            // There is always room for three slots, matching buttonDefs.
            this.buttons = new Button[3];
            final int childCount = this.buttonContainer.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View childView = this.buttonContainer.getChildAt(i);
                boolean buttonValid = false;
                if (childView instanceof Button) {
                    final Button currentButton = (Button) childView;
                    // Layout buttons carry their 1-based slot number as a string tag
                    final int buttonId = Integer.parseInt((String) currentButton.getTag());
                    if (buttonId > 0 && buttonId <= 3) {
                        final int index = buttonId - 1;
                        buttonValid = true;
                        // The tag is stored as an Integer for the cast in onClick.
                        currentButton.setTag(Integer.valueOf(buttonId));
                        DialogButton def = this.buttonDefs[index];
                        if (def != null) {
                            String buttonLabel = def.label;
                            if (buttonLabel == null) {
                                buttonLabel = this.getActivity().getResources().getString(def.labelResId);
                            }
                            currentButton.setText(buttonLabel);
                            currentButton.setEnabled(def.enabled);
                            currentButton.setVisibility(View.VISIBLE);
                            currentButton.setOnClickListener(this);
                        } else {
                            // A slot with no definition is hidden but still kept in buttons, so a
                            // later setButton call can show it.
                            buttonValid = false;
                        }
                        this.buttons[index] = currentButton;
                    }

                    if (!buttonValid) {
                        currentButton.setText(null);
                        currentButton.setEnabled(false);
                        currentButton.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Overflow handling is driven entirely by layout changes of the scroll view.
        this.scrollView.addOnLayoutChangeListener(this);
        return rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing by value also covers dialogs that went away without calling this class's
        // dismiss.
        openDialogs.values().remove(this);
        FeralGameActivity activity = (FeralGameActivity) this.getActivity();
        if (activity != null) {
            activity.addDialogFocus(false);
        }
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The content counts as overflowing when the viewport is shorter than both its content and
        // the dialog_fragment_maximum_width dimension. For example, a height of 400 with content
        // of 600 and a maximum of 800 moves the buttons inside.
        final int viewHeight = this.scrollView.getHeight();
        final int childHeight = this.scrollView.getChildAt(0).getHeight();
        final int maxHeight = (int) this.getActivity().getResources().getDimension(R.dimen.dialog_fragment_maximum_width);

        // When the content does not fit, move the buttons into the scrolling area; move them back once it does
        if (viewHeight < childHeight && viewHeight < maxHeight) {
            // The button container's tag holds its original parent while the buttons are moved,
            // and null while they are in place.
            if (this.buttonContainer.getTag() == null) {
                // The bottom is saved so that the restore branch skips the pass where oldBottom
                // still equals it, which stops the buttons from moving straight back.
                this.layoutBottom = bottom;
                final ViewGroup existingGroup = (ViewGroup) this.buttonContainer.getParent();
                final ViewGroup newGroup = (ViewGroup) this.scrollView.getChildAt(0);
                if (existingGroup != null && newGroup != null) {
                    this.buttonContainer.setTag(existingGroup);
                    existingGroup.removeView(this.buttonContainer);
                    // The button container is appended to the end of the scroll content, below the
                    // note and the custom view.
                    newGroup.addView(this.buttonContainer);
                    this.compactLayout = true;
                    this.updateLayoutPadding();
                }
            }
        } else if (oldBottom != this.layoutBottom && this.buttonContainer.getTag() != null) {
            final ViewGroup existingGroup = (ViewGroup) this.buttonContainer.getTag();
            final ViewGroup newGroup = (ViewGroup) this.scrollView.getChildAt(0);
            if (existingGroup != null && newGroup != null) {
                this.buttonContainer.setTag(null);
                newGroup.removeView(this.buttonContainer);
                // The container is appended to the end of its original parent, not reinserted at
                // its earlier index.
                existingGroup.addView(this.buttonContainer);
                this.compactLayout = false;
                this.updateLayoutPadding();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = this.getDialog().getWindow();
        if (window != null) {
            // The window animation styles follow the same fullscreen choice as the dialog theme.
            window.setWindowAnimations(this.fullscreen ? R.style.DialogFullscreen : R.style.DialogWindowed);
        }
        // Each start resets the scroll position to the top.
        this.scrollView.scrollTo(0, 0);
    }
}
