// Stand-in for an obfuscated library class the code names (a text watcher); only the members it calls.
package emoji;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EmojiTextWatcher implements TextWatcher {

  public final EditText editText;

  // Emoji start enabled, as TaggedCallbackHolder.applyAttributes expects when no attribute is set.
  public boolean enabled = true;

  public InitCallback initCallback;

  public EmojiTextWatcher(EditText editText) {
    this.editText = editText;
  }

  public static void processOnEnable(EditText editText, int loadState) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
