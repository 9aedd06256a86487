// Stand-in for Play Games' Games entry point (not served): the games scope and the players client.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games {
  public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

  private Games() {
  }

  public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
    return new PlayersClient(account);
  }
}
