// Stand-in for Google Play services' GoogleAuthException (Play services is absent here), which
// google-api-client-android's GoogleAccountCredential catches.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
  public GoogleAuthException(String message) {
    super(message);
  }
}
