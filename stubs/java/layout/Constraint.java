// Stand-in for an obfuscated library class the code names (one view's constraint);
// only the members it calls.
package layout;

import android.content.Context;
import android.util.AttributeSet;

public class Constraint {

  /** A part of the constraint read from its own tag's attributes. */
  public static class Part {
    public void fillFromAttributes(Context context, AttributeSet attrs) {
    }
  }

  /** The layout part, which also marks guidelines and helpers. */
  public static class Layout extends Part {
    public boolean isGuideline;
    public int helperType;
  }

  public int viewId;

  public final Layout layout = new Layout();

  public final Part propertySet = new Part();

  public final Part transform = new Part();

  public final Part motion = new Part();

  public Object customAttributes;
}
