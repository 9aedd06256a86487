// Stand-in for an obfuscated library class the code names; only a parameter type.
package h;

public class j_2 {
}
