/*
 * Robolectric tests of the FeralNet login dialog at startup step 14 and of the overlay's account
 * tab. requestLogin sets the login state the engine asks for and runs startup from step 13.
 * openForm clicks the bar's login button and returns the form that click added. fillAndConfirm
 * types both fields and presses OK. The engine's answers are played with setFeralNetLoginState,
 * and settle lets timed main-looper work such as timeouts, fades and slides run before the checks.
 */
package com.belrebex.framework.fragments;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.resetDialogs;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.belrebex.EngineLog;
import com.belrebex.framework.R;
import com.belrebex.romebi.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ObfuscatedStrings;

/** FeralNet: the login step of startup and the overlay's account tab. */
@RunWith(RobolectricTestRunner.class)
public class FeralNetTest {
  MainActivity activity;

  @Before
  public void start() {
    // Clears the dialog state TestHost keeps before starting a fresh activity, then runs its
    // pending work.
    resetDialogs();
    activity = started();
    settle(0);
  }

  static void settle(long ms) {
    // idleFor moves the clock by ms and runs the delayed work due by then; idle then drains
    // whatever that work posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    idle();
  }

  /** The engine asks for the login in the given state; startup reaches step 14 as after step 13. */
  FeralNetLoginDialog requestLogin(int state) {
    activity.requestFeralNetLogin(state);
    activity.startupStep = 13;
    activity.advanceStartup();
    settle(0);
    return activity.feralNetLoginDialog;
  }

  /** Opens the login form from the dialog's bottom bar. */
  TwoFieldDialogFragment openForm(FeralNetLoginDialog dialog) {
    List<TwoFieldDialogFragment> before = forms();
    dialog.dialogView.findViewById(R.id.feralnet_login).performClick();
    settle(0);
    List<TwoFieldDialogFragment> after = forms();
    // Taking the difference picks the new form even when older ones are still attached; get(0)
    // throws if the click opened none.
    after.removeAll(before);
    return after.get(0);
  }

  List<TwoFieldDialogFragment> forms() {
    List<TwoFieldDialogFragment> forms = new ArrayList<>();
    for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (fragment instanceof TwoFieldDialogFragment) {
        forms.add((TwoFieldDialogFragment) fragment);
      }
    }
    return forms;
  }

  static long logins(int mark) {
    // Counts login calls after the mark; the tests use it to prove that a second confirm sends
    // nothing.
    return EngineLog.since(mark).stream().filter(line -> line.startsWith("engine: nativeLoginFeralNet")).count();
  }

  static void fillAndConfirm(TwoFieldDialogFragment form, String name, String password) {
    form.firstField.setText(name);
    form.secondField.setText(password);
    ((AlertDialog) form.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle(0);
  }

  @Test
  public void loginRunsFromTheDialogToTheEngineAndStartupGoesOn() {
    FeralNetLoginDialog dialog = requestLogin(1);
    assertTrue(dialog.getDialog().isShowing());
    assertEquals(activity.getString(R.string.feralnet_status_signed_out), dialog.statusText.getText().toString());
    assertEquals(View.VISIBLE, dialog.dialogView.findViewById(R.id.feralAccountBottomBar).getVisibility());
    // The window is as wide as the common dialogs: the status and both buttons are laid out.
    for (int id : new int[] {R.id.feralnet_status, R.id.feralnet_skip, R.id.feralnet_login}) {
      assertTrue(dialog.dialogView.findViewById(id).getWidth() > 0);
    }
    int mark = EngineLog.mark();
    fillAndConfirm(openForm(dialog), "player@example.com", "secret");
    // The log shows "(password)" where the typed password would be, so the assertion checks the
    // name and not the secret.
    assertTrue(EngineLog.told(mark, "nativeLoginFeralNet player@example.com (password)"));
    assertEquals(View.VISIBLE, dialog.spinner.getVisibility());
    // The engine answers: signed in. The dialog fades out and startup starts the game.
    activity.setFeralNetLoginState(2);
    // 400 ms lets the fade finish, after which the activity drops its reference to the dialog and
    // advances startup.
    settle(400);
    assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    assertNull(activity.feralNetLoginDialog);
    // Startup resumes at the step saved in feralNetStartupNextState.
    assertEquals(activity.feralNetStartupNextState, activity.startupStep);
    assertTrue(EngineLog.told(mark, "nativeStartGame"));
  }

  @Test
  public void loginIsSentOnceAndOkWaitsForBothFields() {
    FeralNetLoginDialog dialog = requestLogin(1);
    TwoFieldDialogFragment first = openForm(dialog);
    // A second form is opened while the first is still up; both get confirmed below, yet only one
    // login may go out.
    TwoFieldDialogFragment second = openForm(dialog);
    android.widget.Button ok = ((AlertDialog) first.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    // OK starts disabled and is enabled only once both fields hold text.
    assertFalse(ok.isEnabled());
    first.firstField.setText("player@example.com");
    assertFalse(ok.isEnabled());
    first.secondField.setText("secret");
    assertTrue(ok.isEnabled());
    int mark = EngineLog.mark();
    fillAndConfirm(first, "player@example.com", "secret");
    fillAndConfirm(second, "other@example.com", "secret");
    assertEquals(1, logins(mark));
    // While the login is pending the bar opens no form; a refused one may be tried again.
    int open = forms().size();
    dialog.dialogView.findViewById(R.id.feralnet_login).performClick();
    settle(0);
    assertEquals(open, forms().size());
    // State 4 ends the pending login, so the bar opens a form again; the retry form keeps the
    // earlier name but leaves OK disabled until the password is typed.
    activity.setFeralNetLoginState(4);
    settle(0);
    TwoFieldDialogFragment retry = openForm(dialog);
    assertEquals("player@example.com", retry.firstField.getText().toString());
    assertFalse(((AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    fillAndConfirm(retry, "player@example.com", "secret2");
    assertEquals(2, logins(mark));
  }

  @Test
  public void checkShowsTimeoutTextAndSkippingGoesOn() {
    FeralNetLoginDialog dialog = requestLogin(0);
    assertEquals(View.VISIBLE, dialog.spinner.getVisibility());
    // Nothing answers the state-0 check, so after CHECK_TIMEOUT ms the spinner hides, the loading
    // bar shows and the status ends with the timeout text.
    settle(FeralNetLoginDialog.CHECK_TIMEOUT);
    assertEquals(View.INVISIBLE, dialog.spinner.getVisibility());
    assertEquals(View.VISIBLE, dialog.loadingBar.getVisibility());
    assertTrue(dialog.statusText.getText().toString().endsWith(activity.getString(R.string.feralnet_check_timeout)));
    int mark = EngineLog.mark();
    // Skip still works after the timeout; the 400 ms settle lets the dialog fade and startup start
    // the game.
    dialog.dialogView.findViewById(R.id.feralnet_skip).performClick();
    settle(400);
    assertNull(activity.feralNetLoginDialog);
    assertTrue(EngineLog.told(mark, "nativeStartGame"));
  }

  @Test
  public void accountTabLoadsPagesLogsOutAndBridgesEngineProperties() {
    FeralOverlay overlay = activity.overlay;
    overlay.showTab(2);
    // 600 ms lets the overlay's slide finish before the tab is read.
    settle(600);
    FeralOverlay_FeralNet tab = (FeralOverlay_FeralNet) overlay.tabs.get(2);
    assertTrue(tab.isVisible());
    // On tab 2, commands 101 and 102 each load the URL they are given, and command 100 returns the
    // URL now loaded.
    overlay.sendCommand(2, 101, "file:///android_asset/account.html");
    settle(0);
    assertEquals("file:///android_asset/account.html", overlay.sendCommand(2, 100, null));
    overlay.sendCommand(2, 102, "file:///android_asset/bounce.html");
    settle(0);
    assertEquals("file:///android_asset/bounce.html", overlay.sendCommand(2, 100, null));
    // Shown again after another tab, the tab works through its new page's web view.
    overlay.showTab(1);
    settle(600);
    overlay.showTab(2);
    settle(600);
    // After the page is rebuilt, tab.webView must be the web view in the new page and not the old
    // one.
    assertSame(tab.getView().findViewById(R.id.overlay_webview), tab.webView);
    int mark = EngineLog.mark();
    tab.getView().findViewById(R.id.overlay_logout).performClick();
    assertTrue(EngineLog.told(mark, "nativeLogoutFeralNet"));
    // The bridge is looked up by the JavaScript name under which it was added to the web view.
    FeralOverlay_FeralNet.WebViewInterface bridge = (FeralOverlay_FeralNet.WebViewInterface) shadowOf(tab.webView).getJavascriptInterface(ObfuscatedStrings.decode(641));
    // A property has to be registered before it can be set or read. resetPropertyList drops every
    // registration, so the read after it returns null.
    assertEquals("success", bridge.registerProperty("account", "name", "player"));
    assertEquals(ObfuscatedStrings.decode(626), bridge.setPropertyValue("account", "name", "player2"));
    assertEquals("player2", bridge.getPropertyValue("account", "name"));
    bridge.resetPropertyList();
    assertNull(bridge.getPropertyValue("account", "name"));
    // The page's close key slides the overlay shut.
    bridge.setPropertyValue(ObfuscatedStrings.decode(650), "", "");
    settle(600);
    assertFalse(overlay.isOverlayOpened());
  }
}
