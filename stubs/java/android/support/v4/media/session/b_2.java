// Stand-in for an obfuscated library class the code names (a static helper); only the members it calls.
package android.support.v4.media.session;

public class b_2 {

  public static void o(Object value, String name) {
  }
}
