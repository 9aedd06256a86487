// Stand-in for an obfuscated library class the code names (a loader's background task);
// only the members it calls.
package androidx.loader.content;

import java.util.concurrent.atomic.AtomicBoolean;

public class a_2 {

  /** The loader whose background work the task runs. */
  public interface Loader {
    Object onLoadInBackground();
  }

  public final AtomicBoolean d = new AtomicBoolean();

  public final AtomicBoolean e = new AtomicBoolean();

  public Loader h;

  public void a(Object result) {
  }
}
