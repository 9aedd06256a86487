// Stand-in for an obfuscated library class the code names; only the members it calls.
package catalog;

import java.util.List;

public class CategoryEntry {

  public Category category;

  public List<String> names;

  public List<String> aliases;
}
