/*
 * get builds its result by string concatenation, so each call yields a new String object; compare
 * results with equals, not ==. A negative index gives "+-5" for -5.
 */
package unnamed;

/**
 * The code's hidden strings, looked up by index. The encoded table is not part of the source, so
 * nothing is decoded: every index yields a stand-in of its own, the index behind a plus sign
 * ("+633" for 633). The four names share one index space, so get(275) and getString(275) give the
 * same value. Code that needs the real text sees an unknown value; one read as a number parses to
 * the index.
 */
public final class ObfuscatedStrings {

  public static String get(int index) {
    return "+" + index;
  }

  public static String getString(int index) {
    return get(index);
  }

  public static String decode(int index) {
    return get(index);
  }

  public static String decrypt(int index) {
    return get(index);
  }
}
