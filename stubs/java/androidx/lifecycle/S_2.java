// Stand-in for an obfuscated library class the code names; only a type, no member is called.
package androidx.lifecycle;

public class S_2 {
}
