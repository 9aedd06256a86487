// Stand-in for an obfuscated library class the code names (an edit-text helper);
// only the members it calls.
package edit;

import android.widget.EditText;

public class EditHelper {

  public Object helper;

  public EditHelper(EditText editText) {
  }
}
