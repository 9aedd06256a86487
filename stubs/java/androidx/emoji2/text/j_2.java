// Stand-in for an obfuscated library class the code names (a shared emoji registry);
// only the members it calls.
package androidx.emoji2.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class j_2 {

  private static final j_2 instance = new j_2();

  public final ReentrantReadWriteLock a = new ReentrantReadWriteLock();

  public final Collection<Object> b = new ArrayList<>();

  public static j_2 a() {
    return instance;
  }

  public int b() {
    return 0;
  }
}
