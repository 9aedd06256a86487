// Stand-in for the Play licensing library's PreferenceObfuscator (not served): SharedPreferences
// whose values pass through the obfuscator; writes are kept until commit().
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {
  private final SharedPreferences preferences;
  private final AESObfuscator obfuscator;
  private SharedPreferences.Editor editor;

  public PreferenceObfuscator(SharedPreferences preferences, AESObfuscator obfuscator) {
    this.preferences = preferences;
    this.obfuscator = obfuscator;
  }

  public void putString(String key, String value) {
    if (editor == null) {
      editor = preferences.edit();
    }
    editor.putString(key, obfuscator.obfuscate(value, key));
  }

  // A missing or tampered value gives the default.
  public String getString(String key, String defValue) {
    String value = obfuscator.unobfuscate(preferences.getString(key, null), key);
    return value != null ? value : defValue;
  }

  public void commit() {
    if (editor != null) {
      editor.commit();
      editor = null;
    }
  }
}
