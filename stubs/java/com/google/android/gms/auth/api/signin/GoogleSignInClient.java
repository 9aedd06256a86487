// Stand-in for Google Play services' GoogleSignInClient (Play services is absent here): gives the
// sign-in screen's intent, signs in silently only with an account already handed back, renewing
// its expiry.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
  private final Context context;
  private final GoogleSignInOptions options;

  GoogleSignInClient(Context context, GoogleSignInOptions options) {
    this.context = context;
    this.options = options;
  }

  public Intent getSignInIntent() {
    return GoogleSignIn.signInIntent(null, options.scopes);
  }

  // Fails with SIGN_IN_REQUIRED (4) unless the recorded account already holds the scopes asked for.
  public Task<GoogleSignInAccount> silentSignIn() {
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
    if (account != null && account.getGrantedScopes().containsAll(options.scopes)) {
      GoogleSignIn.lastAccount = new GoogleSignInAccount(account.getAccount().name, account.getDisplayName(), account.getGrantedScopes(), System.currentTimeMillis() / 1000 + 3600);
      return Tasks.forResult(GoogleSignIn.lastAccount);
    }
    return Tasks.forException(new ApiException(new Status(4)));
  }

  public Task<Void> signOut() {
    GoogleSignIn.lastAccount = null;
    return Tasks.forResult(null);
  }
}
