// Stand-in for an obfuscated library interface the code names; only the members it calls.
package h;

public interface o_2 {

  void a(j_2 source, boolean z);

  boolean g(j_2 source);
}
