/*
 * Robolectric tests of how the activity decides that its game data is present, and what follows
 * when it is not. Each test gets fresh shared storage and writes one-byte files into the
 * activity's OBB folder with obb. It then either calls verifyDataFiles directly or drives a
 * DataGame to the startup step that checks data. The missing-data dialog leads on to a permission
 * request, a licence refusal dialog, or (when a test grants the licence itself) a download from a
 * local HTTP server. settle pumps the main looper while that background work runs, and EngineLog
 * marks count how often the engine start is logged.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.lastDialog;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ResponseData;
import com.sun.net.httpserver.HttpServer;

import app.ui.support.TaggedCallbackHolder;
import expansion.ExpansionDownloader;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ObfuscatedStrings;

/** The data-file check, its two dialogs and the expansion-file licence check. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
  @Before
  public void storage() {
    // The host has no shared storage until one is added (a new one each test); the OBB folder
    // lies on it.
    ShadowEnvironment.addExternalDir("storage" + System.nanoTime());
  }

  /**
   * The file lands under the activity's OBB folder, which only exists on the shared storage that
   * storage() added; one byte is enough for every check in this class.
   */
  static File obb(FeralGameActivity a, String name) throws Exception {
    File file = new File(a.getObbDir(), name);
    Files.write(file.toPath(), new byte[] {1});
    return file;
  }

  /** Runs the main looper until done holds, for at most ten seconds. */
  static void settle(BooleanSupplier done) throws InterruptedException {
    // A thousand rounds of a 10 ms sleep give the ten-second cap. Sleeping before idle() lets
    // background threads post their work before the looper runs it. Running out of rounds returns
    // quietly, so callers assert afterwards.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
  }

  @Test
  public void verifyDataFilesFindsCoreFileOrMainAndPatch() throws Exception {
    MainActivity a = started();
    // Shared tail of the expansion file names: version 1, stored string 157, the package name and
    // stored string 627. The main and patch names are then a stored prefix plus this tail.
    String suffix = "1" + ObfuscatedStrings.get(157) + a.getPackageName() + ObfuscatedStrings.get(627);
    File main = obb(a, ObfuscatedStrings.get(628) + suffix);
    // Only the main file exists, so the check fails and posts the missing-data dialog, which
    // idle() then shows.
    assertFalse(a.googlePlay.verifyDataFiles());
    idle();
    assertEquals(a.getString(R.string.data_files_missing), lastDialog(a).note);
    obb(a, ObfuscatedStrings.get(629) + suffix);
    // Main plus patch together pass.
    assertTrue(a.googlePlay.verifyDataFiles());
    main.delete();
    // With main deleted, game_core.obb on its own also passes, and a passing check leaves
    // dataReady set.
    obb(a, "game_core.obb");
    assertTrue(a.googlePlay.verifyDataFiles());
    assertTrue(a.googlePlay.dataReady);
  }

  /** A game that needs data files (MainActivity needs none). */
  public static class DataGame extends CloudSaveTest.ProgressGame {
    @Override
    protected boolean needsDataDownload() {
      return true;
    }
  }

  /** A data-needing game whose step 15 found no data and stopped. */
  static DataGame stoppedForData() {
    // Setting the step to 14 and advancing runs the data check. It finds an empty OBB folder and
    // stops startup behind the missing-data dialog.
    DataGame a = started(DataGame.class);
    a.startupStep = 14;
    a.advanceStartup();
    idle();
    assertEquals(a.getString(R.string.data_files_missing), lastDialog(a).note);
    return a;
  }

  static long starts(int mark) {
    // Counts the engine start lines logged since the mark. Tests expect exactly 1, which shows
    // that startup resumed and did so only once.
    return EngineLog.since(mark).stream().filter(line -> line.startsWith("engine: nativeStartGame")).count();
  }

  @Test
  public void unreadableDialogAsksPermissionThenChecksAgainAndTheGameStartsOnce() throws Exception {
    DataGame a = stoppedForData();
    int m = EngineLog.mark();
    // Task id 1 swaps the shown dialog for the unreadable-data one, as the next assertion checks.
    new ActivityDialogTask(a, 1, 0).run();
    idle();
    assertEquals(a.getString(R.string.data_files_unreadable), lastDialog(a).note);
    // The first button requests the permission held in stored string 644.
    lastDialog(a).buttons[0].performClick();
    String permission = ObfuscatedStrings.decrypt(644);
    assertEquals(permission, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    // The data file is written before the grant, so the check repeated after the grant passes.
    obb(a, "game_core.obb");
    shadowOf(a.getApplication()).grantPermissions(permission);
    a.onRequestPermissionsResult(1, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
    // The same grant result is delivered a second time; the single start asserted below shows a
    // repeated result does not start the game again.
    a.onRequestPermissionsResult(1, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
    idle();
    assertTrue(a.googlePlay.dataReady);
    assertEquals(1, starts(m));
  }

  @Test
  public void missingDataAsksTheLicenceServerWhichRefusesAndRetryAsksAgain() {
    MainActivity a = started();
    // With permission 643 already held, the first button of the missing-data dialog goes to the
    // licence check, and its refusal shows the licensing-problem dialog.
    shadowOf(a.getApplication()).grantPermissions(ObfuscatedStrings.decrypt(643));
    assertFalse(a.googlePlay.verifyDataFiles());
    idle();
    lastDialog(a).buttons[0].performClick();
    idle();
    AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.licensing_problem), shadowOf(refused).getMessage().toString());
    // The positive button retries, which opens a new dialog rather than reusing the refused one.
    refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    assertNotSame(refused, again);
    assertTrue(again.isShowing());
    // The expansion check now takes over when data is found missing again.
    a.googlePlay.verifyDataFiles();
    idle();
    // A fresh dialog again, this time opened by the expansion check.
    assertNotSame(again, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void allowedCheckDownloadsTheFirstMissingFileAndTheGameStartsOnce() throws Exception {
    DataGame a = stoppedForData();
    int m = EngineLog.mark();
    // main_core.obb is already present, so the download starts with patch.obb and the /main.obb
    // URL is never requested.
    obb(a, "main_core.obb");
    CountDownLatch half = new CountDownLatch(1);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Half the file, then the rest once the test has seen the progress.
    server.createContext("/patch.obb", exchange -> {
      // Declaring all 8 bytes up front lets the client know the total while only the first 4 have
      // arrived.
      exchange.sendResponseHeaders(200, 8);
      OutputStream out = exchange.getResponseBody();
      out.write("DATA".getBytes());
      out.flush();
      try {
        // Holds the server thread until the test has seen the progress state; after ten seconds it
        // goes on anyway.
        half.await(10, java.util.concurrent.TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        return;
      }
      out.write("MORE".getBytes());
      out.close();
    });
    server.start();
    try {
      ExpansionDownloader downloader = new ExpansionDownloader();
      downloader.activity = a;
      APKExpansionPolicy policy = new APKExpansionPolicy(a, new AESObfuscator(new byte[] {1}, a.getPackageName(), "test"));
      String url = "http://127.0.0.1:" + server.getAddress().getPort();
      // Response code 21047 with extras naming two files and their URLs on the local server:
      // main_core.obb, already on disk, and patch.obb.
      policy.processServerResponse(21047, ResponseData.parse("0|1|p|1|u|1:FILE_URL1=" + url + "/main.obb&FILE_NAME1=main_core.obb"
          + "&FILE_URL2=" + url + "/patch.obb&FILE_NAME2=patch.obb"));
      // Only a test's own call gives the allow.
      new TaggedCallbackHolder(downloader, 3, policy, false).allow(21047);
      // Waits for the progress dialog. eventState 2 and downloadId 1 are the values the activity
      // holds while the patch is under way.
      settle(() -> a.progressDialog != null);
      assertEquals(2, a.eventState);
      assertEquals(1, a.downloadId);
      // Lets the server send the second half.
      half.countDown();
      settle(() -> a.progressDialog == null);
      assertNull(a.progressDialog);
      // Both halves reached the file in order, so the download completed rather than stopping at
      // the flushed part.
      assertEquals("DATAMORE", new String(Files.readAllBytes(new File(a.getObbDir(), "patch.obb").toPath())));
      assertTrue(a.googlePlay.dataReady);
      // eventState returns to 0 once the download ends and the game starts once.
      assertEquals(0, a.eventState);
      assertEquals(1, starts(m));
    } finally {
      // Stopped in finally so a failed assertion does not leave the port bound.
      server.stop(0);
    }
  }
}
