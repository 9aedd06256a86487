// Stand-in for Google Play services' GoogleSignInAccount (Play services is absent here): the
// account the sign-in screen handed back, with the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
  private final String email;
  private final String displayName;
  private final Set<Scope> grantedScopes;

  GoogleSignInAccount(String email, String displayName, Set<Scope> grantedScopes) {
    this.email = email;
    this.displayName = displayName;
    this.grantedScopes = grantedScopes;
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

  // The stand-in's accounts hold no expiring token.
  public boolean isExpired() {
    return false;
  }
}
