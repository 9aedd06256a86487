// Stand-in for an obfuscated library class the code names (a span holder around a Spannable);
// only the members it calls.
package androidx.emoji2.text;

import android.text.Spannable;

public class B_2 {

  private final Spannable text;

  public B_2(Spannable text) {
    this.text = text;
  }

  public void setSpan(Object span, int start, int end, int flags) {
    text.setSpan(span, start, end, flags);
  }
}
