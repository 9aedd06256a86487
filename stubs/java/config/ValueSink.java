// Stand-in for an obfuscated library interface the code names; only the members it calls.
package config;

public interface ValueSink {

  void accept(Object value, String name);
}
