// Stand-in for Play Games' PlayersClient (not served): the current player is the signed-in
// account, named by its display name; without the games scope the lookup fails.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
  private final GoogleSignInAccount account;

  PlayersClient(GoogleSignInAccount account) {
    this.account = account;
  }

  public Task<Player> getCurrentPlayer() {
    if (account == null || !account.getGrantedScopes().contains(Games.SCOPE_GAMES_LITE)) {
      return Tasks.forException(new ApiException(new Status(4)));
    }
    // Play Games gives the games profile name, while this stub gives the account's display name.
    final String name = account.getDisplayName();
    Player player = new Player() {
      @Override
      public String getDisplayName() {
        return name;
      }
    };
    return Tasks.forResult(player);
  }
}
