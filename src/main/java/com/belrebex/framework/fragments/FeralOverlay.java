/*
 * Runs a full-screen overlay dialog fragment that slides in from the left over the game activity.
 * It holds a map of integer tab ids to ActionFragments and shows one of them in overlay_content at
 * a time. The dialog is created once and then hidden or shown, not dismissed. Its window focus
 * flags are toggled so that only the open overlay takes input. showIfReady adds the fragment once
 * the host activity has started. showTab opens a tab, or saves it for onStart if the fragment has
 * not started yet. The animate methods post work to the UI thread, and sendCommand forwards to a
 * tab's handleAction.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.res.ResourcesCompat;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;
import com.google.android.gms.common.annotation.KeepName;

import unnamed.ObfuscatedStrings;

@KeepName
@SuppressWarnings("unused")
public class FeralOverlay extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener
{
    /**
     * hostActivity is used for showing the fragment and for setOverlayUpdated. attachedActivity is
     * set in onAttach, cleared in onDetach, and used to post to the UI thread.
     */
    public FeralGameActivity hostActivity;
    public FeralGameActivity attachedActivity;
    public View contentView;
    public TextView titleView;

    public ColorDrawable backgroundDrawable;
    /**
     * This is the alpha of the overlayBackground colour, reached when the overlay is fully open.
     */
    public int backgroundAlpha;

    /**
     * This is the screen width in pixels, measured once in onCreateDialog. An offset of
     * -dialogWidth puts the content fully off-screen.
     */
    public int dialogWidth;

    public boolean fragmentShown;
    public boolean resumed;
    /**
     * This is true while the overlay window is shown and taking focus. activateDialog sets it,
     * hideDialog clears it, and each reports the change to the host activity.
     */
    public boolean gameInputBlocked;

    public Dialog dialog;

    public final ArrayMap tabs;
    public int currentTab;
    /**
     * A value of -1 means no drag position: onStart then hides the dialog and onCreateView slides
     * from 0.
     */
    public int pendingPosition;
    /**
     * This is set when showTab is called before onStart, and isOverlayOpened returns it.
     */
    public boolean tabPending;

    public FeralOverlay()
    {
        this.fullscreen = true;
        this.tabs = new ArrayMap();

        currentTab = -1;
        pendingPosition = -1;
    }

    @Override
    public final void onAttach(Context c)
    {
        super.onAttach(c);
        attachedActivity = (FeralGameActivity)getActivity();
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        this.attachedActivity = null;
    }

    public static void showIfReady(FeralOverlay overlay)
    {
        if (!overlay.fragmentShown && overlay.hostActivity != null && overlay.hostActivity.started)
        {
            overlay.show(overlay.hostActivity.getFragmentManager(), ObfuscatedStrings.decode(647));
            overlay.fragmentShown = true;
        }
    }

    public static void activateDialog(FeralOverlay feralOverlay)
    {
        // The guard makes repeated calls do nothing. The steps run in order: make the tab visible,
        // show the dialog, let its window take focus and input, then tell the host.
        if (!feralOverlay.gameInputBlocked)
        {
            feralOverlay.gameInputBlocked = true;

            ActionFragment tab = (ActionFragment) feralOverlay.tabs.get(feralOverlay.currentTab);
            if (tab != null)
                tab.setUserVisibleHint(true);

            feralOverlay.getDialog().show();

            Window window = feralOverlay.getDialog().getWindow();
            if (window != null)
                window.setFlags(0, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            if (feralOverlay.hostActivity != null)
                feralOverlay.hostActivity.setOverlayUpdated(true);
        }
    }

    public final ActionFragment getPrimaryTab()
    {
        // The primary tab is the one stored under key 1.
        return (ActionFragment) tabs.get(1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.feral_overlay, container, false);
        titleView = contentView.findViewById(R.id.overlay_title);

        View closeButton = contentView.findViewById(R.id.overlay_close);
        closeButton.setOnClickListener(this);

        if (savedInstanceState == null && tabs.size() > 0)
        {
            // ArrayMap iterates in ascending hash order, so this picks the smallest Integer key:
            // keys {2, 1} give tab 1.
            int tab = (int) tabs.keySet().toArray()[0];

            ActionFragment tabFragment = (ActionFragment) tabs.get(tab);

            if (tabFragment != null)
            {
                // The tab's position field is used as the string resource id for the title.
                titleView.setText(getResources().getString(tabFragment.position));

                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.overlay_content, tabFragment)
                        .commit();

                currentTab = tab;
            }
        }

        int position = pendingPosition >= 0 ? pendingPosition : 0;
        // For example, with width 1080, position 0 gives -1080 (fully hidden) and position 540
        // gives -540 (half shown).
        applySlideOffset(-dialogWidth + position);

        return contentView;
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        resumed = true;
        gameInputBlocked = false;

        // With no drag in progress, the dialog is hidden right after it starts, so the overlay
        // stays invisible until it is opened.
        if (pendingPosition == -1)
            hideDialog();

        if (tabPending && currentTab != -1)
        {
            int tab = currentTab;
            // currentTab is reset first because showTab skips the fragment switch when the tab
            // equals currentTab.
            currentTab = -1;
            showTab(tab);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FeralGameActivity activity = attachedActivity;

        // The dialog is kept and reused, so the drawable, alpha and width are computed only once.
        if (dialog == null)
        {
            dialog = new Dialog(activity, R.style.DialogFullscreen);

            Resources res = this.getResources();
            int color = ResourcesCompat.getColor(res, R.color.overlayBackground, null);
            backgroundDrawable = new ColorDrawable(color);
            // The background starts fully transparent, and applySlideOffset raises the alpha as
            // the content slides in.
            backgroundDrawable.setAlpha(0);
            backgroundAlpha = Color.alpha(color);

            Window window = dialog.getWindow();
            if (window != null)
                window.setBackgroundDrawable(backgroundDrawable);

            dialog.setOnKeyListener(this);

            Point screenSize = new Point();
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            display.getSize(screenSize);

            dialogWidth = screenSize.x;
        }

        return dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Back closes the overlay with the animation, and the key is consumed so the activity
        // never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            animateOpen(false);
            return true;
        }

        return false;
    }

    @Override
    public final void onClick(View view)
    {
        if (view.getId() == R.id.overlay_close)
            animateOpen(false);
    }

    @Keep
    public boolean isOverlayOpened()
    {
        return tabPending;
    }

    public final void applySlideOffset(float offset)
    {
        contentView.setTranslationX(offset);
        // The ratio is (width + offset) / width, capped at 1. For example, width 1000 and offset
        // -250 give 0.75, so the alpha becomes 0.75 × backgroundAlpha.
        float ratio = Math.min((dialogWidth + offset) / dialogWidth, 1.0f);

        backgroundDrawable.setAlpha((int)(backgroundAlpha * ratio));
    }

    @Keep
    public void animatePosition(int position)
    {
        if (attachedActivity != null)
            attachedActivity.runOnUiThread(new androidx.emoji2.text.h_2(this, position, 2));
    }

    @Keep
    public void animatePositionEnd(int position)
    {
        // Releasing past half the width opens the overlay, and anything less closes it: with width
        // 1080, 600 opens and 500 closes. With no view yet, pendingPosition is set to 0, so
        // onCreateView starts fully closed and onStart does not hide the dialog.
        if (contentView != null)
            animateOpen(position >= dialogWidth / 2);
        else
            pendingPosition = 0;
    }

    @Keep
    public void animateOpen(boolean open)
    {
        if (attachedActivity != null)
            attachedActivity.runOnUiThread(new OverlayUpdateTask(this, open, 0));
    }

    public final void hideDialog()
    {
        dialog.hide();

        // Setting both flags stops the hidden window from taking focus or input-method input away
        // from the game.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        ActionFragment tab = (ActionFragment) tabs.get(currentTab);
        if (tab != null)
            tab.setUserVisibleHint(false);

        // setOverlayUpdated(false) is sent only if activateDialog had reported true.
        if (gameInputBlocked)
        {
            gameInputBlocked = false;

            if (this.hostActivity != null)
                this.hostActivity.setOverlayUpdated(false);
        }
    }

    @Keep
    public void showTab(final int tab)
    {
        // Before onStart, the tab is only recorded, and onStart replays it.
        if (resumed)
        {
            if (tab != currentTab)
            {
                final ActionFragment tabFragment = (ActionFragment) tabs.get(tab);

                if (tabFragment != null)
                {
                    titleView.setText(getResources().getString(tabFragment.position));

                    getChildFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                            .replace(R.id.overlay_content, tabFragment)
                            .commit();

                    currentTab = tab;
                }
            }

            // The overlay animates open even when the requested tab is already current.
            animateOpen(true);
        }
        else
        {
            tabPending = true;
            currentTab = tab;
        }
    }

    @Keep
    public Object sendCommand(int tab, int command, Object value)
    {
        Object result = null;
        // The result is null when no fragment is registered under the tab.
        final ActionFragment action = (ActionFragment) this.tabs.get(tab);

        if (action != null)
            result = action.handleAction(command, value);

        return result;
    }

    public static final int DEFAULT_INDEX = 0;
}
