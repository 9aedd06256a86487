// Stand-in for an obfuscated library class the code names; only the members it calls.
package G0;

public class a_2 implements Q0.a_2 {

  public a_2(int i, boolean z) {
  }

  @Override
  public String b() {
    return null;
  }
}
