/*
 * Tests drive Google sign-in through startup step 12, the sign-in screen (request code 1001) and
 * the Drive scope request (1002), and read results from the engine log, the activity's startup
 * fields and the sign-in API's last account. Each test starts signed out. Results are fed back
 * with handBack. Tests that reach Drive start a local Drive server and stop it in a finally block
 * so it cannot outlive the test. Log checks only look at lines after an EngineLog mark, so earlier
 * startup output does not count.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.lastDialog;
import static com.belrebex.TestHost.signOut;
import static com.belrebex.TestHost.startDrive;
import static com.belrebex.TestHost.started;
import static com.belrebex.TestHost.stopDrive;
import static com.belrebex.framework.CloudSaveTest.handBack;
import static com.belrebex.framework.CloudSaveTest.signIn;
import static com.belrebex.framework.CloudSaveTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Drive;

import driveserver.DriveServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google sign-in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
  @Before
  public void signedOut() {
    // Clearing the account first keeps one test's sign-in from carrying into the next, since
    // several tests rely on starting unsigned.
    signOut();
  }

  @Test
  public void signInScreenTellsTheEngineThePlayerAndSignOutEndsIt() {
    MainActivity a = started();
    // With cloud saves off, startup after sign-in needs no Drive scope and goes straight to
    // starting the game.
    a.getPreferences().edit().putBoolean("UseDriveSaveSync", false).commit();
    int m = EngineLog.mark();
    a.startupStep = 12;
    new ActivityAction(a, 12).run();
    idle();
    assertEquals(1001, shadowOf(a).peekNextStartedActivityForResult().requestCode);
    // The returned display name reaches the engine as the connected player, followed by a 1.
    handBack(a, new Intent().putExtra("displayName", "Aurelia"));
    assertTrue(EngineLog.told(m, "nativeGooglePlayConnected Aurelia 1"));
    assertTrue(a.googlePlay.isConnected());
    assertTrue(EngineLog.told(m, "nativeStartGame"));
    a.googlePlay.signOut();
    assertFalse(a.googlePlay.isConnected());
    assertTrue(a.googlePlay.needsSignIn());
  }

  @Test
  public void withoutASignInHelperNothingIsConnectedAndASignInIsNeeded() {
    // Built directly, the services have no sign-in helper, so both answers come from that missing
    // helper alone.
    FeralGooglePlayServices services = new FeralGooglePlayServices();
    assertFalse(services.isConnected());
    assertTrue(services.needsSignIn());
  }

  @Test
  public void aReturningPlayerSignedOutWithCloudSavesOnIsAskedForTheDriveScopeAfterSigningIn() {
    MainActivity a = started();
    // Signing in and out leaves cloud saves on from the first run, which is why the new activity
    // later asks for Drive.
    signIn(a);
    a.googlePlay.signOut();
    MainActivity b = started();
    int m = EngineLog.mark();
    b.advanceStartup();
    idle();
    // The first hand-back answers the sign-in screen; only after it is the Drive scope request
    // (1002) waiting.
    handBack(b, new Intent());
    assertEquals(1002, shadowOf(b).peekNextStartedActivityForResult().requestCode);
    handBack(b, new Intent());
    assertTrue(b.packManager.store.isEnabled());
    assertEquals(15, b.startupStep);
    // Counting the start lines proves the game starts exactly once, not once per hand-back.
    assertEquals(1, EngineLog.since(m).stream().filter(line -> line.contains("nativeStartGame")).count());
  }

  @Test
  public void aSignedInAccountIsReusedAndAnExpiredOneSignedInSilently() {
    MainActivity a = started();
    a.googlePlay.signInHelper.signIn(false);
    idle();
    // An expiration ten seconds in the past stores an account that is already expired.
    handBack(a, new Intent().putExtra("expirationTimeSecs", System.currentTimeMillis() / 1000 - 10));
    assertTrue(GoogleSignIn.getLastSignedInAccount(a).isExpired());
    int m = EngineLog.mark();
    // The second call refreshes the expired account without a screen and reports the player again.
    a.googlePlay.signInHelper.signIn(false);
    idle();
    assertFalse(GoogleSignIn.getLastSignedInAccount(a).isExpired());
    assertTrue(EngineLog.told(m, "nativeGooglePlayConnected player@example.com 1"));
    a.googlePlay.signInHelper.signIn(false);
    idle();
    // With a valid account held, the third call opens no activity but still reports the player,
    // giving two reports since the mark.
    assertNull(shadowOf(a).getNextStartedActivityForResult());
    assertEquals(2, EngineLog.since(m).stream().filter(line -> line.contains("nativeGooglePlayConnected")).count());
  }

  @Test
  public void cloudSavesChosenAfterACancelledScreenSignInThenAskForTheDriveScope() throws Exception {
    MainActivity a = started();
    a.startupStep = 12;
    new ActivityAction(a, 12).run();
    idle();
    ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
    // A copy of the screen's own intent comes back with RESULT_CANCELED, as a dismissed screen
    // would return it.
    a.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, new Intent(screen.intent));
    assertFalse(a.googlePlay.isConnected());
    // The first button of the dialog shown after the cancel chooses cloud saves, which asks for
    // sign-in again.
    lastDialog(a).buttons[0].performClick();
    idle();
    assertEquals(1001, shadowOf(a).peekNextStartedActivityForResult().requestCode);
    handBack(a, new Intent());
    assertTrue(a.googlePlay.needsSignIn());
    // Startup stays at step 12 until the Drive scope is granted.
    assertEquals(12, a.startupStep);
    assertEquals(1002, shadowOf(a).peekNextStartedActivityForResult().requestCode);
    DriveServer server = startDrive();
    try {
      // The returned intent is the scope screen's, so its requested scopes can be checked for
      // Drive file access.
      Intent scope = handBack(a, new Intent());
      assertTrue(Arrays.asList(scope.getStringArrayExtra("scopes")).contains(Drive.SCOPE_FILE.getScopeUri()));
      assertFalse(a.googlePlay.needsSignIn());
      settle(a);
      assertEquals(15, a.startupStep);
    } finally {
      stopDrive(server);
    }
  }

  @Test
  public void cloudSavesChosenWithTheDriveScopeAlreadyHeldGoOnWithStartup() throws Exception {
    MainActivity a = started();
    signIn(a);
    // Removing the stored choice makes step 12 ask about cloud saves even though the account
    // already holds the Drive scope.
    a.getPreferences().edit().remove("UseDriveSaveSync").commit();
    a.startupStep = 12;
    new ActivityAction(a, 12).run();
    idle();
    // Startup waits on the dialog instead of moving on.
    assertTrue(a.startupDeferred);
    DriveServer server = startDrive();
    try {
      lastDialog(a).buttons[0].performClick();
      settle(a);
      assertFalse(a.startupDeferred);
      assertEquals(15, a.startupStep);
    } finally {
      stopDrive(server);
    }
  }
}
