/*
 * Shows a full-screen panel dialog that displays an image and background taken from the theme. The
 * window ignores touch and key focus, so input passes to the window behind it. windowAnimations
 * serves both as the dialog's theme resource and as the window animation style applied in onStart,
 * so it must be set before the dialog is created.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrebex.framework.AttrIds;
import com.belrebex.framework.R;

public final class ImageDialogFragment extends BaseDialogFragment {
    public int windowAnimations;

    public ImageDialogFragment() {
    }

    public ImageDialogFragment(int unused) {
    }

    @Override
    public final Dialog onCreateDialog(Bundle icicle) {
        // The second Dialog argument is a theme resource, so windowAnimations is used here as a
        // theme.
        Dialog dialog = new Dialog(getActivity(), windowAnimations);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            window.setBackgroundDrawableResource(R.color.transparentBlackOverlay);
            // The same mask and value set all five flags. NOT_TOUCHABLE and NOT_FOCUSABLE make the
            // panel display-only, KEEP_SCREEN_ON keeps the screen awake while it shows, and
            // FULLSCREEN hides the status bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_dialog_image, container, false);

        // Load notification icons from style
        Context context = getDialog().getContext();
        final TypedArray styledAttributes = context.obtainStyledAttributes(AttrIds.attrsSecondary);
        // Index 1 of AttrIds.attrsSecondary supplies the image and index 0 the background. Both
        // are read before recycle, because the TypedArray cannot be used after it is recycled, and
        // a missing attribute leaves the layout's own image or background in place.
        Drawable icon = styledAttributes.getDrawable(1);
        Drawable background = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        if (icon != null) {
            ((ImageView) content.findViewById(R.id.dialog_image)).setImageDrawable(icon);
        }
        if (background != null) {
            content.setBackground(background);
        }

        return content;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Applied after super.onStart so the style is set on the window of the dialog
                // being shown.
                window.setWindowAnimations(windowAnimations);
            }
        }
    }
}
