// Stand-in for an obfuscated library type the code names; only the members it calls.
package catalog;

public enum Category {
  DEFAULT
}
