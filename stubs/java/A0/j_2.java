// Stand-in for an obfuscated library interface the code names; only a type, no member is called.
package A0;

public interface j_2 {
}
