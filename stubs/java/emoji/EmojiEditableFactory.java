// Stand-in for an obfuscated library class the code names (an editable factory);
// only the members it calls.
package emoji;

import android.text.Editable;

public class EmojiEditableFactory extends Editable.Factory {

  public static final Object lock = new Object();

  public static volatile EmojiEditableFactory instance;

  public static Class<?> watcherClass;
}
