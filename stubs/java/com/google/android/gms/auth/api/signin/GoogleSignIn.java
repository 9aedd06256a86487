// Stand-in for Google Play services' GoogleSignIn (Play services is absent here). An account
// exists only once the sign-in screen's result has been handed back: the host returns the
// sign-in intent with the chosen account's name under AccountManager.KEY_ACCOUNT_NAME (and
// optionally "displayName" and "expirationTimeSecs", else an hour on); getSignedInAccountFromIntent
// turns it into the last signed-in account, granted the scopes the intent carries.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
  static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
  static final String EXTRA_SCOPES = "scopes";
  static final String EXTRA_DISPLAY_NAME = "displayName";
  static final String EXTRA_EXPIRATION = "expirationTimeSecs";

  static volatile GoogleSignInAccount lastAccount;

  private GoogleSignIn() {
  }

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient(context, options);
  }

  /**
   * This ignores context and reads only the static field, so the account lasts only as long as the
   * process, whereas Play services keeps the signed-in account in the app's storage across
   * restarts.
   */
  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    return lastAccount;
  }

  public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
    return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
  }

  // Shows the sign-in screen for the account with the scopes asked for; its result comes back to
  // the activity under requestCode.
  public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
    Set<Scope> wanted = account.getGrantedScopes();
    wanted.addAll(Arrays.asList(scopes));
    Intent intent = signInIntent(account, wanted);
    activity.startActivityForResult(intent, requestCode);
  }

  // A result without an account name is a cancelled sign-in (SIGN_IN_CANCELLED, 12501).
  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    if (name == null) {
      return Tasks.forException(new ApiException(new Status(12501)));
    }
    String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
    Set<Scope> granted = new HashSet<>();
    String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
    for (int i = 0; scopes != null && i < scopes.length; i++) {
      granted.add(new Scope(scopes[i]));
    }
    long expiration = data.getLongExtra(EXTRA_EXPIRATION, System.currentTimeMillis() / 1000 + 3600);
    GoogleSignInAccount account = new GoogleSignInAccount(name, displayName != null ? displayName : name, granted, expiration);
    lastAccount = account;
    return Tasks.forResult(account);
  }

  static Intent signInIntent(GoogleSignInAccount account, Collection<Scope> scopes) {
    Intent intent = new Intent(ACTION_SIGN_IN);
    String[] names = new String[scopes.size()];
    int i = 0;
    for (Scope scope : scopes) {
      names[i++] = scope.getScopeUri();
    }
    intent.putExtra(EXTRA_SCOPES, names);
    if (account != null && account.getAccount() != null) {
      intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.getAccount().name);
      intent.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
    }
    return intent;
  }
}
