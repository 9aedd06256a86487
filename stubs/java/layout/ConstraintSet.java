// Stand-in for an obfuscated library class the code names (a set of constraints by view id);
// only the members it calls.
package layout;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;

public class ConstraintSet {

  public final HashMap<Integer, Constraint> constraints = new HashMap<>();

  public static Constraint fromAttributes(Context context, AttributeSet attrs, boolean override) {
    return new Constraint();
  }
}
