/*
 * Tests of Utilities.Files, Utilities.VariantData, FeralCipher and two activity helpers, run in a
 * temporary folder that JUnit removes after each test. write makes the parent folders and writes
 * through Utilities.Files.writeText, so the helper under test also sets up the fixtures. The zip
 * tests check that the archive comment holds an MD5 hex digest over the entries' bytes in order,
 * then three newlines and the owner, or either part alone when the other is null. The last test
 * covers asking for a permission and restarting into a fresh task.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.belrebex.romebi.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import unnamed.ObfuscatedStrings;

@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File write(String path, String text) {
    File file = new File(folder.getRoot(), path);
    file.getParentFile().mkdirs();
    Utilities.Files.writeText(file, text);
    return file;
  }

  @Test
  public void filesAreWrittenReadZippedAndDeleted() throws Exception {
    File a = write("saves/a.sav", "alpha");
    write("saves/slot/b.sav", "beta");
    assertEquals("alpha", Utilities.Files.readText(a));
    // Writing the shorter text replaces the file, leaving no tail of "alpha".
    Utilities.Files.writeText(a, "al");
    assertEquals("al", Utilities.Files.readText(a));
    // A missing file reads as null rather than throwing.
    assertNull(Utilities.Files.readText(new File(folder.getRoot(), "missing")));

    File zip = new File(folder.getRoot(), "saves.zip");
    File base = new File(folder.getRoot(), "saves");
    // Names are relative to base and keep their subfolder. The digest runs over "alpha" then
    // "beta", which is why the expected digest is over "albeta".
    assertTrue(Utilities.Files.zipFiles(zip, new String[] {"a.sav", "slot/b.sav"}, base, "player", MessageDigest.getInstance("MD5")));
    try (ZipFile zipFile = new ZipFile(zip)) {
      assertEquals(2, zipFile.size());
      assertEquals(4, zipFile.getEntry("slot/b.sav").getSize());
    }
    String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("albeta".getBytes())));
    assertEquals(md5 + "\n\n\nplayer", Utilities.Files.readZipComment(zip));

    Utilities.Files.deleteRecursively(base);
    assertFalse(base.exists());
  }

  @Test
  public void zipCommentIsTheDigestThenTheOwner() throws Exception {
    File a = write("a.sav", "alpha");
    File zip = new File(folder.getRoot(), "a.zip");
    String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("alpha".getBytes())));
    // An absolute path with a null base is stored under the file name alone. With a null owner the
    // comment is just the digest.
    Utilities.Files.zipFiles(zip, new String[] {a.getPath()}, null, null, MessageDigest.getInstance("MD5"));
    assertEquals(md5, Utilities.Files.readZipComment(zip));
    // With a null digest the comment is just the owner.
    Utilities.Files.zipFiles(zip, new String[] {a.getPath()}, null, "player", null);
    assertEquals("player", Utilities.Files.readZipComment(zip));
    try (ZipFile zipFile = new ZipFile(zip)) {
      assertEquals(5, zipFile.getEntry("a.sav").getSize());
    }
    File none = new File(folder.getRoot(), "none.zip");
    // No files gives false and leaves no archive behind.
    assertFalse(Utilities.Files.zipFiles(none, new String[0], null, "player", null));
    assertFalse(none.exists());
    // A file that is not a zip reads as an empty comment.
    assertEquals("", Utilities.Files.readZipComment(a));
  }

  @Test
  public void rotatingTempFileKeepsTheTwoNewest() throws Exception {
    // Rotating files are named with stored strings 0x278 and 0x279 as prefix and extension.
    // "other" shares only the extension, so it is kept however old it is.
    String prefix = ObfuscatedStrings.getString(0x278);
    String ext = ObfuscatedStrings.getString(0x279);
    File other = write("other" + ext, "");
    other.setLastModified(1000L);
    List<File> old = new ArrayList<>();
    for (int i = 4; i >= 1; i--) {
      File file = write(prefix + i + ext, "");
      // Files 1 to 4 get times of 100000 to 400000 ms, so 4 and 3 are the two newest.
      file.setLastModified(i * 100000L);
      old.add(file);
    }
    File created = Utilities.Files.createRotatingTempFile(folder.getRoot());
    List<String> left = new ArrayList<>(Arrays.asList(folder.getRoot().list()));
    Collections.sort(left);
    List<String> expected = new ArrayList<>(Arrays.asList("other" + ext, prefix + 4 + ext, prefix + 3 + ext, created.getName()));
    Collections.sort(expected);
    // Creating a new file deletes files 1 and 2, leaving the two newest old ones, the new file and
    // "other".
    assertEquals(expected, left);
  }

  @Test
  public void variantDataConverts() {
    Utilities.VariantData integer = new Utilities.VariantData(Utilities.VariantData.TYPE_INTEGER);
    integer.mInt = 3;
    // Any non-zero integer is true.
    assertTrue(integer.getBoolean());
    assertEquals(3.0, integer.getFloat(), 0);
    assertNull(integer.getString());
    assertEquals("3 (I)", integer.toString());
    Utilities.VariantData real = new Utilities.VariantData(Utilities.VariantData.TYPE_FLOAT);
    real.mFloat = 2.5;
    // Halves round upward: 2.5 gives 3 and -2.5 gives -2.
    assertEquals(3, real.getInteger());
    real.mFloat = -2.5;
    assertEquals(-2, real.getInteger());
    assertTrue(real.getBoolean());
    Utilities.VariantData text = new Utilities.VariantData(Utilities.VariantData.TYPE_STRING);
    text.mString = "0.1";
    // A numeric string parses as a float, yet reads as false and as integer 0.
    assertEquals(0.1f, text.getFloat(), 0);
    assertFalse(text.getBoolean());
    assertEquals(0, text.getInteger());
    assertEquals("0.1", text.toString());
    Utilities.VariantData binary = new Utilities.VariantData(Utilities.VariantData.TYPE_BINARY);
    binary.mBinary = new byte[] {1, 2};
    assertArrayEquals(new byte[] {1, 2}, binary.getBinary());
    assertNull(binary.getString());
    assertEquals("<binary>", binary.toString());
    Utilities.VariantData invalid = new Utilities.VariantData(Utilities.VariantData.TYPE_UNKNOWN);
    assertFalse(invalid.isValid());
    assertEquals("<invalid>", invalid.toString());
  }

  @Test
  public void cipherWithoutItsKeyStoreGivesNothing() {
    // The key store's type is a hidden string, so no key store opens and both ways return null.
    FeralCipher cipher = new FeralCipher();
    assertNull(cipher.encryptBase64("save", "secret".getBytes()));
    assertNull(cipher.decryptBase64("save", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"));
  }

  @Test
  public void permissionIsAskedUntilHeldAndRestartOpensTheGameAfresh() {
    MainActivity activity = started();
    // The permission is not held yet, so the call returns false and requests it with code 3.
    assertFalse(activity.requestPermission(3, Manifest.permission.POST_NOTIFICATIONS, "rationale"));
    assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    assertTrue(activity.requestPermission(3, Manifest.permission.POST_NOTIFICATIONS, "rationale"));

    activity.restartApp();
    Intent restart = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    // The restart opens MainActivity in a new, cleared task and finishes the current activity.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    assertTrue(activity.isFinishing());
  }
}
