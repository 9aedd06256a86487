// Stand-in for Google Play services' GoogleSignInOptions (Play services is absent here): the
// scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
      new GoogleSignInOptions(new HashSet<>(Arrays.asList(new Scope("https://www.googleapis.com/auth/games_lite"))));

  final Set<Scope> scopes;

  GoogleSignInOptions(Set<Scope> scopes) {
    this.scopes = scopes;
  }

  public static final class Builder {
    private final Set<Scope> scopes;

    public Builder(GoogleSignInOptions options) {
      this.scopes = new HashSet<>(options.scopes);
    }

    public Builder requestScopes(Scope scope, Scope... more) {
      scopes.add(scope);
      scopes.addAll(Arrays.asList(more));
      return this;
    }

    // Id and email always come with the stand-in's accounts.
    public Builder requestId() {
      return this;
    }

    /**
     * This adds no scope here, whereas Play services' builder adds the email scope, so scope
     * checks see only the scopes from requestScopes.
     */
    public Builder requestEmail() {
      return this;
    }

    public GoogleSignInOptions build() {
      return new GoogleSignInOptions(new HashSet<>(scopes));
    }
  }
}
