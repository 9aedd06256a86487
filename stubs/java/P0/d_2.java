// Stand-in for an obfuscated library class the code names; only extended, no member is called.
package P0;

public class d_2 {
}
