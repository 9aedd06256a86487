// Stand-in for an obfuscated library class the code names (an input connection wrapper);
// only the members it calls.
package emoji;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class EmojiInputConnection extends InputConnectionWrapper {

  public EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo outAttrs) {
    super(inputConnection, false);
  }
}
