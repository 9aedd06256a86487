// Stand-in for an obfuscated library type the code names; only a type, no member is called.
package emoji;

public interface InitCallback {
}
