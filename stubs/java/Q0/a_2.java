// Stand-in for an obfuscated library interface the code names; only the members it calls.
package Q0;

public interface a_2 {

  String b();
}
