// Stand-in for Google Play services' GoogleSignInAccount (Play services is absent here): the
// account the sign-in screen handed back, with the scopes granted to it and the time (in seconds)
// its sign-in expires.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
  private final String email;
  private final String displayName;
  private final Set<Scope> grantedScopes;
  private final long expirationTimeSecs;

  GoogleSignInAccount(String email, String displayName, Set<Scope> grantedScopes, long expirationTimeSecs) {
    this.email = email;
    this.displayName = displayName;
    this.grantedScopes = grantedScopes;
    this.expirationTimeSecs = expirationTimeSecs;
  }

  public Account getAccount() {
    return email == null ? null : new Account(email, "com.google");
  }

  public String getDisplayName() {
    return displayName;
  }

  // A copy, as callers add to it.
  public Set<Scope> getGrantedScopes() {
    return new HashSet<>(grantedScopes);
  }

  // Counted as expired five minutes before the time, as Play services does.
  public boolean isExpired() {
    return System.currentTimeMillis() / 1000 >= expirationTimeSecs - 300;
  }
}
