/*
 * Completes the two asynchronous Play Games steps for GoogleSignInHelper, and kind chooses the
 * step. Kind 0 handles the current-player lookup and reports its display name, or null on failure,
 * to the activity. Any other kind handles silent sign-in, continuing with onSignedIn on success or
 * launching the interactive sign-in activity with request code 1001 on failure.
 */
package com.belrebex.framework;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignInCompleteListener implements OnCompleteListener
{

	public final int kind;

	public final GoogleSignInHelper owner;

    public SignInCompleteListener(GoogleSignInHelper owner, int kind) {
    	this.kind = kind;
        this.owner = owner;
    }

	@Override
	public final void onComplete(Task task) {

		switch(this.kind) {		

		case 0:
			boolean successful = task.isSuccessful();
			Player player = null;
			if (successful)
				player = (Player)task.getResult();
			String displayName;
			if (player != null) {
				displayName = player.getDisplayName();
			} else {
				displayName = null;
			}
			this.owner.services.activity.onGooglePlayConnected(displayName, true);
			return;

		default:
			boolean signedIn = task.isSuccessful();
			GoogleSignInAccount account;

			if (signedIn) {
				account = (GoogleSignInAccount)task.getResult();
				owner.onSignedIn(account);
			} else {
				owner.services.appContext.startActivityForResult(owner.signInClient.getSignInIntent(), 1001);
			}

		return;
		}
	}
}
