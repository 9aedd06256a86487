/*
 * Drives cloud saves end to end under Robolectric against a local Drive server. Each test starts a
 * game activity through TestHost and signs in by answering the sign-in screens by hand. It then
 * writes files under the game's external folder and runs uploads, the step 13 startup check or
 * installs, and asserts on local files, the private packs and the server's file list. Work is
 * spread over the main looper and DriveStorage's executor, so settle alternates between them until
 * both are quiet. setUp and tearDown give each test a fresh server and no signed-in account.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.lastDialog;
import static com.belrebex.TestHost.signOut;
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
import com.belrebex.romebi.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;

import driveserver.DriveServer;
import drive.CloudFile;
import drive.CloudFolder;
import drive.DriveStorage;
import drive.UploadFileTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ObfuscatedStrings;

/** Cloud saves through PackManager and the drive package, against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
  /**
   * Relative path under getExternalFilesDir where ext puts game files; the trailing slash lets ext
   * append paths directly.
   */
  static final String GAME = "feral_app_support/VFS/Local/Barbarian Invasion/";
  DriveServer server;

  @Before
  public void setUp() throws Exception {
    // Signing out first means no test starts with an account left by an earlier one.
    signOut();
    server = startDrive();
  }

  @After
  public void tearDown() {
    stopDrive(server);
  }

  /** Hands the next started sign-in screen back as the host would, with the account chosen. */
  static Intent handBack(FeralGameActivity a, Intent extras) {
    ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
    Intent data = new Intent(r.intent).putExtras(extras);
    if (!data.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
      data.putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
    }
    a.onActivityResult(r.requestCode, Activity.RESULT_OK, data);
    idle();
    return r.intent;
  }

  /** Signs in with the Drive scope through requestDriveScope: the sign-in screen, then the scope. */
  static void signIn(FeralGameActivity a) {
    // Sync is switched on first, so the uploads and checks later in the test run with it.
    a.getPreferences().edit().putBoolean("UseDriveSaveSync", true).commit();
    a.googlePlay.requestDriveScope();
    idle();
    handBack(a, new Intent());
    // A second request, made after the first answer, starts the screen that the second handBack
    // answers.
    a.googlePlay.requestDriveScope();
    handBack(a, new Intent());
  }

  /** Runs the main looper and the Drive executor until neither has work left. */
  static void settle(FeralGameActivity a) throws Exception {
    // Waiting on an empty task submitted to the executor blocks until the executor reaches it. If
    // the main looper then has nothing due, the two are quiet. Otherwise its tasks run and may
    // queue more Drive work, so the loop repeats.
    while (true) {
      ((DriveStorage) a.packManager.store).executor.submit(() -> { }).get();
      if (shadowOf(Looper.getMainLooper()).isIdle()) {
        return;
      }
      idle();
    }
  }

  /**
   * For example, ext(a, "saves/slot1.sav") is the external files folder followed by
   * feral_app_support/VFS/Local/Barbarian Invasion/saves/slot1.sav.
   */
  static File ext(Activity a, String path) {
    return new File(a.getExternalFilesDir(null), GAME + path);
  }

  /**
   * Creates missing folders and replaces any earlier content.
   */
  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * namesAndTexts alternates entry name and entry text; an odd count throws on the last name. The
   * zip comment is where a pack carries its checksum, as the readZipComment assertions show.
   */
  static void zip(File f, String comment, String... namesAndTexts) throws Exception {
    f.getParentFile().mkdirs();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
      out.setComment(comment);
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        out.putNextEntry(new ZipEntry(namesAndTexts[i]));
        out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  /**
   * IDs of every server file with this exact name, in any folder. Tests use it to count copies and
   * to tell a replaced file (new id) from a kept one.
   */
  List<String> remote(String name) {
    List<String> ids = new ArrayList<>();
    for (Map<String, Object> f : server.files()) {
      if (f.get("name").equals(name)) ids.add((String) f.get("id"));
    }
    return ids;
  }

  @Test
  public void savesAndPresetsGoUpAndComeBackThroughTheStartupCheck() throws Exception {
    MainActivity a = started();
    // Startup is placed at step 12 and that step's action is run directly.
    a.startupStep = 12;
    new ActivityAction(a, 12).run();
    idle();
    // The first handBack answers the sign-in screen. The dialog that follows is confirmed with its
    // first button, and the second handBack answers the next screen.
    handBack(a, new Intent());
    lastDialog(a).buttons[0].performClick();
    idle();
    handBack(a, new Intent());
    settle(a);
    assertEquals(15, a.startupStep);
    write(ext(a, "saves/slot1.sav"), "save one");
    write(ext(a, "presets/army.txt"), "preset");
    write(ext(a, "presets/sub/b.txt"), "sub preset");
    a.uploadCloudSaves();
    settle(a);
    // The MD5 of the save's bytes as 32 lowercase hex digits; %032x restores the leading zeros
    // that BigInteger drops.
    String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("save one".getBytes(StandardCharsets.UTF_8))));
    File pack = new File(a.getFilesDir(), "feral_drive/saves/slot1.sav" + ObfuscatedStrings.decrypt(633));
    assertEquals(md5, Utilities.Files.readZipComment(pack));
    assertEquals(1, remote("presets.zip").size());
    // The uploaded file has the local pack's size, so the pack went up, not the raw save.
    assertEquals(Files.size(pack.toPath()), server.content(remote("slot1.sav").get(0)).length);

    // Both the private packs and the external game files are wiped, so the next start has nothing
    // local and must restore from Drive.
    Utilities.Files.deleteRecursively(a.getFilesDir());
    Utilities.Files.deleteRecursively(new File(a.getExternalFilesDir(null), "feral_app_support"));
    int m = EngineLog.mark();
    MainActivity b = check();
    assertEquals("save one", read(ext(b, "saves/slot1.sav")));
    assertEquals("preset", read(ext(b, "presets/army.txt")));
    assertEquals("sub preset", read(ext(b, "presets/sub/b.txt")));
    assertTrue(EngineLog.told(m, "nativeStartGame"));
    // The restored files equal Drive's: the next start asks nothing, until a local change is packed.
    assertNull(lastDialog(check()));
    // uploadCloudSaves runs with sync off after the preset changes. Sync is then turned back on,
    // and the check that follows must show a dialog whose note matches the string resource.
    b.getPreferences().edit().putBoolean("UseDriveSaveSync", false).commit();
    write(ext(b, "presets/army.txt"), "changed");
    b.uploadCloudSaves();
    b.getPreferences().edit().putBoolean("UseDriveSaveSync", true).commit();
    MainActivity c = check();
    assertEquals(c.getString(2131689706), lastDialog(c).note);
  }

  /** A new start's cloud check (step 13) with its downloads and install done. */
  static MainActivity check() throws Exception {
    // Each call starts a new MainActivity and runs step 13 at once; settle waits for its downloads
    // and install.
    MainActivity a = started();
    a.startupStep = 13;
    new ActivityAction(a, 13).run();
    settle(a);
    return a;
  }

  @Test
  public void packingLeavesOutHiddenFilesKeepsSubFoldersAndSkipsSideFiles() throws Exception {
    MainActivity a = started();
    signIn(a);
    write(ext(a, "presets/army.txt"), "preset");
    // A hidden file and a hidden folder's content must both stay out of the presets pack.
    write(ext(a, "presets/.hidden"), "x");
    write(ext(a, "presets/.cache/c.txt"), "x");
    write(ext(a, "presets/sub/b.txt"), "sub");
    write(ext(a, "saves/slot1.sav"), "save one");
    a.uploadCloudSaves();
    settle(a);
    File pack = new File(a.getFilesDir(), "feral_drive/presets.zip");
    List<String> names = new ArrayList<>();
    try (ZipFile z = new ZipFile(pack)) {
      z.stream().forEach(e -> names.add(e.getName()));
    }
    // Sorted because entry order in the zip is not part of the check; the sub-folder entry keeps
    // its path relative to presets.
    names.sort(null);
    assertEquals(List.of("army.txt", "sub/b.txt"), names);
    // The pack's comment is also written to a side file next to the presets folder, and the save
    // gets a side file of its own.
    assertEquals(Utilities.Files.readZipComment(pack), read(ext(a, "presets" + ObfuscatedStrings.decrypt(8))));
    assertTrue(ext(a, "saves/slot1.sav" + ObfuscatedStrings.decrypt(8)).exists());
    // If the save's side file were taken as a save, this second upload would add a third entry.
    a.uploadCloudSaves();
    settle(a);
    assertEquals(2, a.packManager.entries.size());
  }

  @Test
  public void uploadCreatesOnceThenReplacesOnlyAChangedPack() throws Exception {
    MainActivity a = started();
    signIn(a);
    write(ext(a, "saves/slot1.sav"), "save one");
    a.uploadCloudSaves();
    settle(a);
    List<String> first = remote("slot1.sav");
    // An unchanged file must keep the same remote id, so it was not sent again.
    a.uploadCloudSaves();
    settle(a);
    assertEquals(first, remote("slot1.sav"));
    write(ext(a, "saves/slot1.sav"), "save two");
    a.uploadCloudSaves();
    settle(a);
    assertEquals(1, remote("slot1.sav").size());
    // After a change there is still one copy, but under a new id.
    assertFalse(first.equals(remote("slot1.sav")));
  }

  @Test
  public void firstRemoteCopyWinsAndDuplicatesAreDeleted() throws Exception {
    MainActivity a = started();
    signIn(a);
    // A first check creates the game and saves folders on Drive, so their ids can be read below.
    a.startupStep = 13;
    new ActivityAction(a, 13).run();
    settle(a);
    DriveStorage store = (DriveStorage) a.packManager.store;
    String game = ((CloudFolder) a.packManager.session).folderId;
    String saves = ((CloudFolder) ((PackSource) a.packManager.sources.get("saves")).session).folderId;
    com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File().setName("saves")
        .setMimeType("application/vnd.google-apps.folder").setParents(List.of(game));
    String twin = store.drive.files().create(folder).execute().getId();
    // Each row is name, parent id and text; the text serves as both the zip comment and the first
    // property value.
    String[][] uploads = {{"slot.sav", saves, "first"}, {"slot.sav", saves, "second"}, {"other.sav", twin, "other"},
        {"presets.zip", game, "first"}, {"presets.zip", game, "second"}};
    for (String[] u : uploads) {
      File z = new File(a.getCacheDir(), "up.zip");
      zip(z, u[2], u[0].equals("presets.zip") ? "p.txt" : u[0], u[2]);
      // The second property is "saves" only for save packs.
      Map<String, String> props = Map.of(ObfuscatedStrings.getString(277), u[2], ObfuscatedStrings.getString(278), u[0].equals("presets.zip") ? "" : "saves");
      store.drive.files().create(new com.google.api.services.drive.model.File().setName(u[0]).setParents(List.of(u[1])).setAppProperties(props),
          new FileContent(null, z)).execute();
    }
    MainActivity b = check();
    // Only the original saves folder is left; the twin folder is gone.
    assertEquals(List.of(saves), remote("saves"));
    assertEquals(1, remote("slot.sav").size());
    assertEquals(1, remote("presets.zip").size());
    // Of two copies, the one uploaded first is restored, and the save from the twin folder is
    // restored too.
    assertEquals("first", read(ext(b, "saves/slot.sav")));
    assertEquals("first", read(ext(b, "presets/p.txt")));
    assertEquals("other", read(ext(b, "saves/other.sav")));
  }

  @Test
  public void installReportsThenKeepsOrReplacesAndRefusesEmptyCommentsAndOutsidePaths() throws Exception {
    MainActivity a = started();
    PackManager manager = a.packManager;
    File pack = new File(a.getFilesDir(), "feral_drive/presets.zip");
    write(ext(a, "presets/army.txt"), "old");
    write(ext(a, "presets" + ObfuscatedStrings.decrypt(8)), "old-md5");
    zip(pack, "new-md5", "army.txt", "new");
    // Entries are filled from the queue and checkedOnce is set by hand, so the install runs here
    // without a prior Drive check.
    manager.entries.addAll(manager.queue);
    manager.checkedOnce = true;
    // The local side file says old-md5 and the pack says new-md5, so the install must report a
    // change and wait for an answer before touching the file.
    manager.installEntries(true);
    idle();
    assertTrue(manager.hasChanges);
    assertEquals("old", read(ext(a, "presets/army.txt")));
    lastDialog(a).buttons[1].performClick();
    assertEquals("old", read(ext(a, "presets/army.txt")));
    // With mode reset to 0 the install asks again; the first button sets mode 1 and installs the
    // pack's text.
    manager.mode = 0;
    manager.installEntries(true);
    idle();
    lastDialog(a).buttons[0].performClick();
    assertEquals(1, manager.mode);
    assertEquals("new", read(ext(a, "presets/army.txt")));

    // A pack with an empty comment is deleted and the local file is left alone.
    zip(pack, "", "army.txt", "empty");
    manager.mode = 0;
    manager.installEntries(true);
    assertFalse(pack.exists());
    assertEquals("new", read(ext(a, "presets/army.txt")));

    Utilities.Files.deleteRecursively(ext(a, "presets"));
    // "../presetsX" names a sibling folder whose name begins with presets, which a plain
    // string-prefix check would accept as inside presets.
    zip(pack, "md5", "../presetsX/evil.txt", "x", "../evil.txt", "x");
    manager.installEntries(true);
    assertFalse(ext(a, "presetsX/evil.txt").exists());
    assertFalse(ext(a, "evil.txt").exists());
  }

  @Test
  public void aFolderListingFollowsEveryPage() throws Exception {
    signIn(started());
    MainActivity a = check();
    DriveStorage store = (DriveStorage) a.packManager.store;
    CloudFolder saves = (CloudFolder) ((PackSource) a.packManager.sources.get("saves")).session;
    // All 101 files must come back from one search, however many pages the server splits them
    // into.
    for (int i = 0; i < 101; i++) {
      store.drive.files().create(new com.google.api.services.drive.model.File().setName("slot" + i + ".sav")
          .setParents(List.of(saves.folderId))).execute();
    }
    Task listing = saves.search(null, null);
    settle(a);
    assertEquals(101, ((List) listing.getResult()).size());
  }

  @Test
  public void failedDriveCallsFailTheirTasksAndTheCheckSkipsFailedSearches() throws Exception {
    MainActivity a = started();
    signIn(a);
    write(ext(a, "saves/slot1.sav"), "save one");
    a.uploadCloudSaves();
    settle(a);
    PackManager manager = a.packManager;
    PackEntry entry = (PackEntry) manager.entries.get(0);
    ArrayList<Object> pending = new ArrayList<>();
    // Both listeners get already-failed tasks; pending stays empty, so a failed search adds no
    // work for the check.
    new PackListenerFirst(manager, entry, pending).onComplete(Tasks.forException(new IOException("offline")));
    new PackListenerDedup(manager, (PackSource) manager.sources.get("saves"), pending).onComplete(Tasks.forException(new IOException("offline")));
    assertTrue(pending.isEmpty());
    DriveStorage store = (DriveStorage) manager.store;
    // "gone" is an id the server never issued, so the download must fail.
    Task download = new CloudFile(store, "gone", null, "slot1.sav", null, null).download(new ConditionalSaveHandler(manager, entry));
    settle(a);
    assertFalse(download.isSuccessful());
    server.stop();
    CloudFile upload = store.createRequest(null, "slot2.sav", "md5", "saves");
    // The upload runs directly on the store's executor with the server already stopped, so the
    // connection fails.
    Task create = Tasks.call(store.executor, new UploadFileTask(upload, upload.buildMetadata(true), new FileContent(null, ext(a, "saves/slot1.sav"))));
    settle(a);
    assertFalse(create.isSuccessful());
    // A failed create leaves the request without a remote id.
    assertNull(upload.fileId);
  }

  /** A game without MainActivity's shortcut, so step 13 shows its progress dialog. */
  public static class ProgressGame extends FeralGameActivity {
    static {
      // Loaded in the static initialiser, so the native library is in place before the activity is
      // created.
      System.loadLibrary("RomeBI");
    }

    @Override
    protected String getAppName() {
      return "ProgressGame";
    }

    @Override
    protected boolean needsDataDownload() {
      return false;
    }

    @Override
    protected void configureFileMounts(PackManager packManager) {
      // Only one source, so the check has just the save to consider.
      packManager.registerSource("saves", "saves");
    }

    @Override
    protected String getPublicKey() {
      return "";
    }
  }

  @Test
  public void cancelFromTheProgressDialogEndsTheCheckAndStartupGoesOn() throws Exception {
    ProgressGame a = started(ProgressGame.class);
    signIn(a);
    // This game's save lives directly under feral_app_support, not under GAME.
    File save = new File(a.getExternalFilesDir(null), "feral_app_support/saves/slot.sav");
    write(save, "save one");
    a.uploadCloudSaves();
    settle(a);
    save.delete();
    int m = EngineLog.mark();
    a.startupStep = 13;
    new ActivityAction(a, 13).run();
    // Asserted before any idle, so the action itself must set the flag.
    assertTrue(a.progressDialogPending);
    // Dismisses as though the second button were pressed, using that button's own result code.
    a.progressDialog.dismissWithResult(2, a.progressDialog.buttonDefs[1].resultCode);
    settle(a);
    assertTrue(a.packManager.finished);
    assertTrue(EngineLog.told(m, "nativeStartGame"));
    // After the cancel, the deleted save is not downloaded back.
    assertFalse(save.exists());
  }
}
