// Stand-in for an obfuscated library interface the code names; only the members it calls.
package androidx.lifecycle;

public interface V_2 {

  S_2 c(Class modelClass);
}
