// Stand-in for an obfuscated library class the code names; only the members it calls.
package solver;

public class Variable {

  // TaggedCallbackHolder.toString prints nine strengths.
  public final float[] strengths = new float[9];
}
