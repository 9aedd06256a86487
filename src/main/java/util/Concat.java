/*
 * build leaves both strings in the builder, so a reused builder keeps growing. join uses plain
 * concatenation, which turns null into "null".
 */
package util;

/**
 * String joining helpers.
 */
public final class Concat {

  /**
   * Appends both strings to the builder and returns its whole text.
   */
  public static String build(StringBuilder builder, String first, String second) {
    builder.append(first);
    builder.append(second);
    return builder.toString();
  }

  public static String join(String first, String second) {
    return first + second;
  }
}
