// Stand-in for an obfuscated library class the code names; only the members it calls.
package androidx.appcompat.widget;

public class ActionBarOverlayLayout {

  public Object t;

  public boolean i;
}
