// Stand-in for an obfuscated library interface the code names; only a type, no member is called.
package Q0;

public interface c_2 {
}
