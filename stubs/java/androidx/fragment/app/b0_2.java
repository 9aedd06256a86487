// Stand-in for an obfuscated library class the code names; only the members it calls.
package androidx.fragment.app;

import androidx.lifecycle.S_2;

public class b0_2 extends S_2 {

  public b0_2(boolean z) {
  }
}
