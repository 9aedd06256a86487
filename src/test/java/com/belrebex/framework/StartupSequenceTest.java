/*
 * Robolectric tests of the activity's startup steps from 12 onward. Each test calls
 * advanceStartup, then runs the queued main-looper work with idle. It then reads startupStep and
 * the dialog fields to see which step the activity stopped at. A step holds (startupDeferred,
 * progressDialogPending, or an open login dialog) until its dialog is answered, and only then does
 * the next step run. EngineLog.mark fixes a point in the engine log, so told and since look only
 * at native calls made after it. The @After hook signs out after every test, so each test begins
 * signed out.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.lastDialog;
import static com.belrebex.TestHost.startDrive;
import static com.belrebex.TestHost.started;
import static com.belrebex.TestHost.stopDrive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrebex.EngineLog;
import com.belrebex.TestHost;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.romebi.MainActivity;
import com.google.android.gms.drive.Drive;

import driveserver.DriveServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The startup steps after the licence step (ActivityAction 12 to 15). */
@RunWith(RobolectricTestRunner.class)
public class StartupSequenceTest {
  /** A game other than MainActivity: it shows the cloud-save progress and needs its data file. */
  public static class OtherGame extends FeralGameActivity {
    static {
      // Loads the RomeBI native library when OtherGame is first used, so this subclass can reach
      // the engine's native methods too.
      System.loadLibrary("RomeBI");
    }

    @Override protected String getAppName() { return "Other"; }

    /**
     * Returning true puts OtherGame through the data-file check at step 15, which the second test
     * ends on.
     */
    @Override protected boolean needsDataDownload() { return true; }

    /**
     * No mounts are registered, and the second test expects the data-files-missing dialog at step
     * 15.
     */
    @Override protected void configureFileMounts(PackManager packManager) { }

    @Override protected String getPublicKey() { return null; }
  }

  @After
  public void signOut() {
    TestHost.signOut();
  }

  @Test
  public void stepsRunInOrderAndWaitForTheirDialogs() {
    MainActivity a = started();
    // Requesting a FeralNet login in state 1 before advancing makes step 14 stop at the login
    // dialog, with that state pending.
    a.requestFeralNetLogin(1);
    int mark = EngineLog.mark();
    a.advanceStartup();
    idle();
    // Sign-in: the first start asks whether to use cloud saves and waits for the answer.
    assertEquals(12, a.startupStep);
    assertTrue(a.startupDeferred);
    // buttons[1] answers the cloud-save question, and the next assertion expects step 14, so this
    // answer lets step 13 run and finish.
    lastDialog(a).buttons[1].performClick();
    idle();
    // The cloud-save check (no progress for MainActivity), then the FeralNet login the engine
    // asked for, which waits to be closed.
    assertEquals(14, a.startupStep);
    assertEquals(1, a.feralNetLoginDialog.pendingState);
    // The game must not start while the login dialog is open; nativeStartGame is logged only after
    // step 14 ends.
    assertFalse(EngineLog.told(mark, "nativeStartGame"));
    a.feralNetLoginDialog.dialogView.findViewById(R.id.feralnet_skip).performClick();
    // idleFor advances the clock by a second, so the delayed work the skip posts runs before the
    // checks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(15, a.startupStep);
    assertTrue(EngineLog.told(mark, "nativeStartGame"));
  }

  @Test
  public void cloudCheckProgressWaitsAndCancelGoesOnToTheDataCheck() throws Exception {
    DriveServer server = startDrive();
    try {
      OtherGame a = started(OtherGame.class);
      // Drive sync is switched on, and an account result arrives for request 1001 with the Drive
      // file scope, so step 13 has a cloud check to show progress for.
      a.getPreferences().edit().putBoolean("UseDriveSaveSync", true).commit();
      a.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com")
          .putExtra("scopes", new String[] {Drive.SCOPE_FILE.getScopeUri()}));
      // Starts at step 12 instead of walking through the earlier steps.
      a.startupStep = 12;
      int mark = EngineLog.mark();
      a.advanceStartup();
      idle();
      assertEquals(13, a.startupStep);
      assertTrue(a.progressDialogPending);
      FeralCommonDialog progress = a.progressDialog;
      assertTrue(progress.getDialog().isShowing());
      // buttons[1] cancels the check: packManager.finished and a null progressDialog show the
      // cancel was handled before step 15 ran.
      progress.buttons[1].performClick();
      idle();
      assertTrue(a.packManager.finished);
      assertNull(a.progressDialog);
      // Step 15: the data file is missing, so the data dialog comes instead of the game.
      assertEquals(15, a.startupStep);
      assertFalse(EngineLog.told(mark, "nativeStartGame"));
      assertEquals(a.getString(R.string.data_files_missing), lastDialog(a).note);
    } finally {
      // The fake Drive server is stopped in finally, so it stops even when an assertion fails.
      stopDrive(server);
    }
  }

  @Test
  public void readyCloudCheckGoesOnOnlyOnce() {
    OtherGame a = started(OtherGame.class);
    a.requestFeralNetLogin(0);
    a.startupStep = 12;
    a.advanceStartup();
    idle();
    // Without Drive sync the check is ready at once: no progress dialog exists or waits, and
    // startup moves exactly one step past 13, to the login at 14.
    assertNull(a.progressDialog);
    assertFalse(a.progressDialogPending);
    assertEquals(14, a.startupStep);
  }
}
