package resources;

import android.content.res.Resources;
import android.os.Build;

/**
 * Reads a colour resource with the theme where the platform takes one.
 */
public final class ColorResources {

  public static int getColor(Resources res, int id, Resources.Theme theme) {
    if (Build.VERSION.SDK_INT >= 23) {
      return res.getColor(id, theme);
    }
    return res.getColor(id);
  }
}
