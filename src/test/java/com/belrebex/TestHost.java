/*
 * Gives the tests one way to start a game activity under Robolectric and to reset shared state.
 * launch builds the controller with a launcher intent, startedController drives it through its
 * lifecycle, and idle drains the main looper. Dialog statics, the sign-in account and the
 * drive.rootUrl property outlive a single test, so tests reset them with resetDialogs, signOut and
 * the startDrive/stopDrive pair.
 */
package com.belrebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.BaseDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.romebi.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import driveserver.DriveServer;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The setup the tests share: the host's start of the game, its main looper and its statics. */
public final class TestHost {
  /** The controller of type as the launcher starts it, before any step of its life. */
  public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
    return Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
  }

  /** The controller of a started and shown activity that the licence step stopped (it refuses the key). */
  public static <T extends FeralGameActivity> ActivityController<T> startedController(Class<T> type) {
    ActivityController<T> controller = launch(type);
    try {
      // setup runs create, start, postCreate, resume and visible in one go. If it throws
      // IllegalArgumentException, the catch drives the steps from start onward by hand, so the
      // test still gets a shown activity.
      controller.setup();
    } catch (IllegalArgumentException refused) {
      controller.start().postCreate(null).resume().visible();
    }
    // Runs what the lifecycle posted, so the activity is settled when it is returned.
    idle();
    return controller;
  }

  /** A started and shown activity of type that the licence step stopped. */
  public static <T extends FeralGameActivity> T started(Class<T> type) {
    return startedController(type).get();
  }

  /** MainActivity started and shown, stopped by the licence step. */
  public static MainActivity started() {
    return started(MainActivity.class);
  }

  /** Runs the main looper's tasks that are due. */
  public static void idle() {
    // Runs only the tasks due now; delayed posts such as a 15 s timeout stay queued.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The latest FeralCommonDialog among the activity's fragments, or null. */
  public static FeralCommonDialog lastDialog(Activity a) {
    FeralCommonDialog last = null;
    for (Object f : a.getFragmentManager().getFragments()) {
      // Fragments are visited in the manager's order and each match replaces the previous one, so
      // the final match wins.
      last = f instanceof FeralCommonDialog ? (FeralCommonDialog) f : last;
    }
    return last;
  }

  /** Puts BaseDialogFragment's statics back: dialogs not deferred, none pending. */
  public static void resetDialogs() {
    BaseDialogFragment.deferNow = false;
    BaseDialogFragment.pendingDialogs.clear();
  }

  /** Signs the games account out of the sign-in stand-in. */
  public static void signOut() {
    GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
  }

  /** Starts the Drive stand-in and points the drive package at it. */
  public static DriveServer startDrive() throws IOException {
    DriveServer server = DriveServer.start();
    // A JVM-wide system property, so it must be cleared with stopDrive or it leaks into later
    // tests in the same JVM.
    System.setProperty("drive.rootUrl", server.rootUrl());
    return server;
  }

  /** Stops the Drive stand-in and forgets its address. */
  public static void stopDrive(DriveServer server) {
    server.stop();
    System.clearProperty("drive.rootUrl");
  }
}
