// Stand-in for an obfuscated library type the code names; only tested with instanceof.
package C;

public interface d_2 {
}
