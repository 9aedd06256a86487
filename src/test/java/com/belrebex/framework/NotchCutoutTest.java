/*
 * Tests notch calibration and the display cutout. A touch on the calibration dialog sets an
 * offset, and confirming sends it to the engine as nativeSetNotchSize. The cutout's safe-area
 * insets reach the engine, and its layout mode follows a stored preference. calibration opens the
 * dialog and finds the added fragment; confirmAt touches at x, confirms and returns the first
 * engine line after confirming.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.belrebex.EngineLog;
import com.belrebex.framework.fragments.NotchCalibrationDialogFragment;
import com.belrebex.romebi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ObfuscatedStrings;

/** Notch calibration, the cutout's safe area and the cutout mode. */
@RunWith(RobolectricTestRunner.class)
public class NotchCutoutTest {
  static NotchCalibrationDialogFragment calibration(MainActivity activity) {
    activity.showNotchCalibration();
    idle();
    // The fragment manager may still hold fragments from earlier calls, so only an added
    // calibration fragment counts; null means none was shown.
    for (Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (fragment instanceof NotchCalibrationDialogFragment && fragment.isAdded()) {
        return (NotchCalibrationDialogFragment) fragment;
      }
    }
    return null;
  }

  /** Touches the calibration at x, confirms, and returns what the engine was told. */
  static String confirmAt(MainActivity activity, float x) {
    NotchCalibrationDialogFragment notch = calibration(activity);
    // Only x matters; y is fixed at 100.
    notch.getDialog().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
    int mark = EngineLog.mark();
    notch.confirmButton.performClick();
    idle();
    assertNull(notch.getDialog());
    // The first line after the mark is taken, so the size must be the first thing the engine hears
    // on confirm.
    return EngineLog.since(mark).get(0);
  }

  @Test
  public void touchedNotchReachesEngine() {
    MainActivity activity = started();
    NotchCalibrationDialogFragment notch = calibration(activity);
    assertTrue(notch.getDialog().isShowing());
    // Before any touch the offset sits at the middle of the calibration view.
    assertEquals(((View) notch.calibrationView).getWidth() / 2, notch.offset);
    int mark = EngineLog.mark();
    notch.cancelButton.performClick();
    // Cancelling sends a size of 0.
    assertTrue(EngineLog.since(mark).contains("engine: nativeSetNotchSize 0"));
    assertEquals("engine: nativeSetNotchSize 30", confirmAt(activity, 30));
  }

  @Test
  public void offsetFromNearerEdgeSignedByRotationAndCapped() {
    MainActivity activity = started();
    int width = activity.getWindow().getDecorView().getWidth();
    // A touch 20 px from the right edge is measured from that nearer edge and comes out negative,
    // -20.
    assertEquals("engine: nativeSetNotchSize -20", confirmAt(activity, width - 20));
    // A touch 10 px left of centre is width/2 - 10 from its nearer edge, but the result is capped
    // at a quarter of the width.
    assertEquals("engine: nativeSetNotchSize " + width / 4, confirmAt(activity, width / 2 - 10));
    // At ROTATION_270 the sign flips: 30 from the left gives -30, and 20 from the right gives 20.
    shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
    assertEquals("engine: nativeSetNotchSize -30", confirmAt(activity, 30));
    assertEquals("engine: nativeSetNotchSize 20", confirmAt(activity, width - 20));
  }

  @Test
  public void cutoutSafeAreaAndModeReachTheGame() {
    MainActivity activity = started();
    assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
        activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    // An 80 px inset at the top only, reported in left, top, right, bottom order.
    DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null);
    int mark = EngineLog.mark();
    activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
    idle();
    assertTrue(EngineLog.since(mark).contains("engine: nativeSetSafeAreaInsets 0 80 0 0"));
    // With this stored preference off, running action 1 puts the window back to the default cutout
    // mode.
    activity.getPreferences().edit().putBoolean(ObfuscatedStrings.get(619), false).commit();
    new ActivityAction(activity, 1).run();
    assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
        activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
  }
}
