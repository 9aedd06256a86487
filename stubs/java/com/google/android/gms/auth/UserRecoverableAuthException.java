// Stand-in for Google Play services' UserRecoverableAuthException (Play services is absent here):
// a token refused until the user grants access through the intent it carries.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
  private final Intent intent;

  public UserRecoverableAuthException(String message, Intent intent) {
    super(message);
    this.intent = intent;
  }

  public Intent getIntent() {
    return intent == null ? null : new Intent(intent);
  }
}
