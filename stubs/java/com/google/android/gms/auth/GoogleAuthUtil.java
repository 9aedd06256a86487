// Stand-in for Google Play services' GoogleAuthUtil (Play services is absent here), as
// google-api-client-android's GoogleAccountCredential calls it. It issues its own tokens,
// "token-" + account name + "-" + scope, which the Drive stand-in server accepts, and only for
// the signed-in account with every "oauth2:" scope granted.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;

public final class GoogleAuthUtil {
  private GoogleAuthUtil() {
  }

  public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
    boolean granted = account != null && account.getAccount() != null && account.getAccount().name.equals(accountName);
    if (granted && scope.startsWith("oauth2:")) {
      for (String uri : scope.substring("oauth2:".length()).trim().split("\\s+")) {
        granted &= GoogleSignIn.hasPermissions(account, new Scope(uri));
      }
    }
    if (!granted) {
      throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"));
    }
    return "token-" + accountName + "-" + scope;
  }

  // Tokens are made afresh on each call, so there is nothing cached to clear.
  public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
  }
}
