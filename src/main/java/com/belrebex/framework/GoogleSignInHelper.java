/*
 * Signs the user in to Google Play Games and passes the player's display name to the activity.
 * signIn reuses a cached account when it is usable. Otherwise it tries a silent sign-in, whose
 * listener either continues with onSignedIn or starts the interactive sign-in activity. onSignedIn
 * fetches the current player only when the games scope was granted; otherwise it reports an empty
 * name straight away.
 */
package com.belrebex.framework;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;

public final class GoogleSignInHelper
{
	public GoogleSignInClient signInClient;
	
	public final FeralGooglePlayServices services;
	
	public GoogleSignInHelper(FeralGooglePlayServices services) {
    	this.services = services;
	}
	
	public final void signIn(boolean requireAccount)
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(services.appContext);
		// A cached account is rejected when it is missing or expired, or, if an account is
		// required, when it lacks an Account object.
		if ((account == null) || (account.isExpired()) || ((requireAccount) && (account.getAccount() == null))) {
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES_LITE);

			if (requireAccount) {
				builder.requestId();
				builder.requestEmail();
			}

			this.signInClient = GoogleSignIn.getClient(this.services.appContext, builder.build());
			this.signInClient.silentSignIn().addOnCompleteListener(new SignInCompleteListener(this, 1));
		} else {
			onSignedIn(account);
		}
	}
	
	public final void onSignedIn(GoogleSignInAccount account) {

		account.getGrantedScopes().toString();
		if (this.services.activity != null) {
			if (account.getGrantedScopes().contains(Games.SCOPE_GAMES_LITE))
			    Games.getPlayersClient(this.services.appContext, account).getCurrentPlayer().addOnCompleteListener(new SignInCompleteListener(this, 0));
			else
				this.services.activity.onGooglePlayConnected("", true);
		}
	}
}
