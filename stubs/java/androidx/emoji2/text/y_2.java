// Stand-in for an obfuscated library class the code names; only the members it calls.
package androidx.emoji2.text;

public class y_2 {

  public int c;
}
