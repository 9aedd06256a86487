// Stand-in for an obfuscated library class the code names (styleable attribute arrays);
// only the members it calls.
package styles;

public class Styleable {

  public static final int[] textView = {};
}
