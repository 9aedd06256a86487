/*
 * Tests the licence check end to end with an RSA key pair made for each test, so replies can be
 * signed as the licence server would sign them and checked against the public key given to
 * LicenseChecker2. Replies enter either through the Binder transaction the licence service uses or
 * directly through a LicenseResponseTask. Each reply is matched by its nonce against the checker's
 * pending checks. Outcomes are read from LicenseCallback2, the latest alert dialog's message, the
 * policy's fields and stored values, and the activity's startup step.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.NullDeviceLimiter;
import com.google.android.vending.licensing.PreferenceObfuscator;
import com.google.android.vending.licensing.ResponseData;
import com.google.android.vending.licensing.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ObfuscatedStrings;

/**
 * The licence check. The program's key literal is refused (MainActivityTest); these tests
 * give a checker a key pair of their own and sign replies as the licence server would.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
  /**
   * Rebuilt in setUp before every test.
   */
  MainActivity a;
  KeyPair keys;
  LicenseChecker2 checker;

  @Before
  public void setUp() throws Exception {
    a = started();
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // 1024-bit keys keep generation quick; the checker gets only the public half, as Base64.
    generator.initialize(1024);
    keys = generator.generateKeyPair();
    checker = new LicenseChecker2(a, policy(), Base64.encode(keys.getPublic().getEncoded()));
  }

  /** A policy kept where ActivityAction 11 reads it, with nothing stored yet. */
  LicensePolicy policy() {
    // Each call builds a new policy over the same stored preferences, so a later policy() reads
    // what an earlier one saved.
    LicensePolicy policy = new LicensePolicy();
    policy.preferences = new PreferenceObfuscator(a.getSharedPreferences(ObfuscatedStrings.get(638), 0),
        new AESObfuscator(FeralGameActivity.SALT, a.getPackageName(), ObfuscatedStrings.get(275)));
    return policy;
  }

  String reply(int code, int nonce, String extra) {
    // For code 0 and nonce 7 this gives "0|7|<package>|<versionCode>|user|1" followed by extra,
    // such as ":VT=" and a validity time.
    return code + "|" + nonce + "|" + a.getPackageName() + "|" + checker.versionCode + "|user|1" + extra;
  }

  String sign(KeyPair by, String data) throws Exception {
    Signature signature = Signature.getInstance("SHA1withRSA");
    signature.initSign(by.getPrivate());
    // The signature covers the exact reply bytes, so a reply changed after signing fails
    // verification.
    signature.update(data.getBytes());
    return Base64.encode(signature.sign());
  }

  /** "allow", or the message of the licence dialog shown. */
  String answer(int code, String data, String signature) {
    LicenseCallback2 callback = new LicenseCallback2(a);
    // The check holds nonce 7, so only replies built with nonce 7 match it.
    LicenseCallback check = new LicenseCallback(policy(), new NullDeviceLimiter(), callback, 7, a.getPackageName(), checker.versionCode);
    // Only checks on the pending list are answered; the late reply in responseChecksAndCodes shows
    // the other case.
    checker.pendingChecks.add(check);
    new LicenseResponseTask(new LicenseResultHandler(checker, check, a), code, data, signature).run();
    // A refusal shows a dialog instead of marking the callback licensed, so the dialog's message
    // is the answer then.
    return callback.licensed ? "allow" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  void press(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }

  @Test
  public void signedLicensedReplyLetsStartupGoOnOnce() throws Exception {
    // A cached 21047 with retryUntil at Long.MAX_VALUE lets the policy allow access before the
    // service replies.
    checker.policy.lastResponse = 21047;
    checker.policy.retryUntil = Long.MAX_VALUE;
    a.downloaderConnection = checker;
    int mark = EngineLog.mark();
    new ActivityAction(a, 11).run();
    // The cached answer lets startup go on at once; the request still goes to the service.
    assertEquals(12, a.startupStep);
    assertTrue(EngineLog.told(mark, "nativePerformNotchCalibration"));
    checker.onServiceConnected(new ComponentName("com.android.vending", "LicensingService"), new Binder());
    assertTrue(EngineLog.told(mark, "nativeReportStartupState 31507"));
    Looper background = checker.handler.getLooper();
    // The handler given to the engine waits on the checker's thread with its timeout.
    Message timeout = ReflectionHelpers.getField(background.getQueue(), "mMessages");
    LicenseResultHandler handler = (LicenseResultHandler) ((UiTask) timeout.getCallback()).payload;
    int nonce = handler.check.nonce;
    assertTrue(EngineLog.told(mark, "nativeReportStartupState " + nonce));

    // The licence service answers through the listener's first transaction.
    String data = reply(0, nonce, ":VT=" + Long.MAX_VALUE);
    Parcel in = Parcel.obtain();
    // Token, response code, signed data and signature are written in the order the listener's
    // first transaction reads them.
    in.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
    in.writeInt(0);
    in.writeString(data);
    in.writeString(sign(keys, data));
    handler.transact(Binder.FIRST_CALL_TRANSACTION, in, Parcel.obtain(), 0);
    shadowOf(background).idle();
    // The VT value in the reply becomes the policy's validity timestamp.
    assertEquals(Long.MAX_VALUE, checker.policy.validityTimestamp);
    assertTrue(checker.pendingChecks.isEmpty());
    // Startup was already at step 12 from the cached answer, so the live reply does not move it
    // again.
    assertEquals(12, a.startupStep);
  }

  @Test
  public void responseChecksAndCodes() throws Exception {
    String notLicensed = a.getString(R.string.licence_not_licensed);
    String good = reply(0, 7, "");
    assertEquals("allow", answer(0, good, sign(keys, good)));
    KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    // A key pair other than the checker's makes the same text fail verification.
    assertEquals(notLicensed, answer(0, good, sign(other, good)));
    String wrongNonce = reply(0, 8, "");
    // A correct signature over nonce 8 still fails, because the pending check holds nonce 7.
    assertEquals(notLicensed, answer(0, wrongNonce, sign(keys, wrongNonce)));
    String refused = reply(1, 7, "");
    assertEquals(notLicensed, answer(1, refused, sign(keys, refused)));
    // Codes 3 and 4 come with no data or signature: 3 counts as not licensed, while 4 shows the
    // failed-check message.
    assertEquals(notLicensed, answer(3, null, null));
    assertEquals(a.getString(R.string.licence_check_failed), answer(4, null, null));
    // A reply to a check no longer pending is ignored.
    LicenseCallback2 late = new LicenseCallback2(a);
    LicenseCallback check = new LicenseCallback(policy(), new NullDeviceLimiter(), late, 7, a.getPackageName(), checker.versionCode);
    // This check was never added to pendingChecks, so a reply that would otherwise allow changes
    // nothing.
    new LicenseResponseTask(new LicenseResultHandler(checker, check, a), 0, good, sign(keys, good)).run();
    assertFalse(late.licensed);
  }

  @Test
  public void notLicensedDialogOpensStorePage() {
    new LicenseCallback2(a).dontAllow(8119);
    press(DialogInterface.BUTTON_POSITIVE);
    // The positive button opens the game's store page and finishes the activity.
    assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    assertTrue(a.isFinishing());
  }

  @Test
  public void policyWindowsAndStoredValues() {
    LicensePolicy policy = policy();
    // Code 21047 with VT at Long.MAX_VALUE grants access and stores the code, the validity time
    // and a value of 30.
    policy.processServerResponse(21047, ResponseData.parse(reply(0, 7, ":VT=" + Long.MAX_VALUE)));
    assertTrue(policy.allowAccess());
    PreferenceObfuscator stored = policy().preferences;
    assertEquals("21047", stored.getString(ObfuscatedStrings.get(625), null));
    assertEquals(Long.toString(Long.MAX_VALUE), stored.getString(ObfuscatedStrings.get(623), null));
    assertEquals("30", stored.getString(ObfuscatedStrings.get(621), null));
    long now = policy.lastResponseTime;
    // 2419200000 ms is 28 days, so retryUntil lands 28 days after the response time, within a
    // second.
    assertEquals(now + 2419200000L, policy.retryUntil, 1000);
    policy.processServerResponse(2584, null);
    // Each 2584 adds one to the stored retry count, so two give "2", and access is still allowed.
    policy.processServerResponse(2584, null);
    assertEquals("2", stored.getString(ObfuscatedStrings.get(624), null));
    assertTrue(policy.allowAccess());
    // Past retryUntil, retries are counted; past two more weeks nothing is allowed.
    policy.retryUntil = now - 86400000L;
    policy.retryCount = 31;
    assertFalse(policy.allowAccess());
    policy.retryCount = 30;
    assertTrue(policy.allowAccess());
    // Fourteen days and one minute past retryUntil refuses even with the count at 30.
    policy.retryUntil = now - 1209600000L - 60000L;
    assertFalse(policy.allowAccess());
    policy.retryUntil = Long.MAX_VALUE / 2;
    // With retryUntil far ahead, a last response a minute old is still refused.
    policy.lastResponseTime = now - 60000L;
    assertFalse(policy.allowAccess());
    // An 8119 refuses access and resets the stored retry count to "0".
    policy.processServerResponse(8119, null);
    assertFalse(policy.allowAccess());
    assertEquals("0", stored.getString(ObfuscatedStrings.get(624), null));
  }

  @Test
  public void timeoutCountsAsRetryAndRetryRestarts() {
    a.downloaderConnection = checker;
    new ActivityAction(a, 11).run();
    checker.onServiceConnected(new ComponentName("com.android.vending", "LicensingService"), new Binder());
    int mark = EngineLog.mark();
    // 9999 ms leaves the check pending; one more millisecond reaches 10000 ms and the timeout
    // fires.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
    shadowOf(checker.handler.getLooper()).idle();
    assertFalse(checker.pendingChecks.isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    shadowOf(checker.handler.getLooper()).idle();
    idle();
    // The timeout reports 4874 to the engine, records 2584 as the last response and leaves startup
    // at step 11.
    assertTrue(EngineLog.told(mark, "nativeReportStartupState 4874"));
    assertTrue(checker.pendingChecks.isEmpty());
    assertEquals(2584, checker.policy.lastResponse);
    assertEquals(11, a.startupStep);
    assertEquals(a.getString(R.string.licence_check_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // The failed-check dialog's positive button restarts MainActivity and finishes this one.
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertTrue(a.isFinishing());
  }
}
