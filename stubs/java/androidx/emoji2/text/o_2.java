// Stand-in for an obfuscated library interface the code names; only the members it calls.
package androidx.emoji2.text;

public interface o_2 {

  boolean a(CharSequence charSequence, int start, int end, y_2 metadata);

  Object getResult();
}
