// Stand-in for an obfuscated library class the code names (a static helper); only the members it calls.
package layout;

import android.content.Context;
import android.content.res.XmlResourceParser;

public class CustomAttributes {

  public static void parse(Context context, XmlResourceParser parser, Object customAttributes) {
  }
}
