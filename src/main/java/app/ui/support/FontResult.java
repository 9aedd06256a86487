/*
 * A mutable pair of a status and a typeface, filled in by the loader.
 */
package app.ui.support;

import android.graphics.Typeface;

/**
 * The outcome of a font request: status 0 means the typeface was loaded, any other status is the
 * reason it was not.
 */
public final class FontResult {
  public int status;
  public Typeface typeface;
}
