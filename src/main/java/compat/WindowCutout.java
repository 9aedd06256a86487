/*
 * Writes mode into layoutInDisplayCutoutMode only on API 28 or later, where that field exists; on
 * older releases the parameters are left untouched.
 */
package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Sets the display cutout mode on window attributes: 0 is the default mode and 1 lets the window
 * extend into the cutout on the short edges. Platforms without cutouts ignore it.
 */
public final class WindowCutout {

  public static void apply(WindowManager.LayoutParams params, int mode) {
    if (Build.VERSION.SDK_INT >= 28) {
      params.layoutInDisplayCutoutMode = mode;
    }
  }
}
