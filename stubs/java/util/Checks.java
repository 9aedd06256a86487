// Stand-in for an obfuscated library class the code names (a static helper); only the members it calls.
package util;

public class Checks {

  public static void notNull(Object value, String name) {
    if (value == null) {
      throw new NullPointerException(name);
    }
  }
}
