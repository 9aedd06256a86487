// Stand-in for an obfuscated library class the code names (a span object); only the members it calls.
package androidx.emoji2.text;

public class z {

  public z(y_2 metadata) {
  }
}
