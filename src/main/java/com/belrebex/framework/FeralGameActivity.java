/*
 * Builds and owns every helper of the game in onCreate: packs, play services, overlay, device
 * watchers and billing. onDestroy undoes the registrations. Startup is a chain: advanceStartup
 * posts one ActivityAction step at a time on uiHandler. Steps that wait pick the chain up again
 * through resolveGoogleSignIn, onActivityResult, dismissPendingProgress or verifyDataFilesAgain.
 * startupStep, startupDeferred and progressDialogPending are the shared state that decides when
 * the chain moves. Engine calls arrive on the engine's own thread and are mostly posted to the UI
 * thread. Results go back to the engine through the static native methods.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.belrebex.framework.fragments.DialogCommandListener;
import com.belrebex.framework.fragments.DialogHandler;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralNetLoginDialog;
import com.belrebex.framework.fragments.FeralOverlay;
import com.belrebex.framework.fragments.FeralOverlay_FeralNet;
import com.belrebex.framework.fragments.ImageDialogFragment;
import com.belrebex.framework.fragments.NotchCallback;
import com.belrebex.framework.fragments.SettingsEntry;
import com.belrebex.framework.fragments.SettingsListFragment;
import com.belrebex.framework.fragments.TextEntryDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import drive.DriveStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ObfuscatedStrings;

/**
 * The activity every part of the framework talks to. It builds the views, the loading screen and
 * the settings overlay, watches the devices, walks the startup steps (ActivityAction 11 to 15)
 * and passes what happens on to the game engine through its native methods. The @Keep methods
 * are the ones the engine calls to start a part.
 */
public abstract class FeralGameActivity extends Activity implements DialogCommandListener, DialogHandler, NotchCallback {
  public static final byte[] SALT = {
      46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };
  /**
   * onDialogCommand clears alertDialog only while holding this lock.
   */
  public static final Object dialogLock = new Object();
  /**
   * Matches a brace-wrapped word such as {quit_button} and captures the word in group 1. \w allows
   * only letters, digits and underscores, so {a-b} is not matched.
   */
  public static final Pattern STRING_REFERENCE = Pattern.compile("\\{(\\w+)\\}");
  /**
   * The activity created last, whose strings replaceStrings fills in.
   */
  public static FeralGameActivity current;

  public FeralGooglePlayServices googlePlay;
  public PackManager packManager;
  public FeralOverlay overlay;
  public SettingsListFragment settingsList;
  public ImageDialogFragment loadingScreen;
  public FeralCommonDialog progressDialog;
  public FeralCommonDialog alertDialog;
  public FeralNetLoginDialog feralNetLoginDialog;
  public FeralOffscreenWebView offscreenWebView;
  public LicenseChecker2 downloaderConnection;
  public LicenseCallback2 offscreenHolder;
  public FeralGoogleBillingServices billingServices;
  public FeralGameControllerDetector controllerDetector;
  public FeralAudioDeviceDetector audioDetector;
  public IntentReceiver batteryReceiver;
  public ImmersiveModeListener immersiveModeListener;
  public FrameLayout contentView;
  public Handler uiHandler;
  public Intent batteryIntent;
  /**
   * Null until setCurrentLocale runs; until then getLocalizedString reads this activity's own
   * resources.
   */
  public Context localizedContext;

  /**
   * The last startup step run; advanceStartup runs the one after it.
   */
  public int startupStep = 10;
  /**
   * Set by the engine through requestFeralNetLogin. Without it advanceStartup skips step 14.
   */
  public boolean feralNetRequested;
  public int feralNetPendingStartupState;
  public int feralNetStartupNextState = 15;
  /**
   * True while startup waits for a sign-in or for the cloud-save choice. Whatever clears it must
   * call advanceStartup, or startup stalls.
   */
  public boolean startupDeferred;
  public boolean googleSignInNeeded;
  public boolean resumeSignInPending;
  public boolean progressDialogPending;
  public boolean started;
  public boolean resumed;
  /**
   * Each open dialog adds one and each close takes one away. The engine is told about focus only
   * while the count is above zero.
   */
  public int dialogFocusCount;
  public int eventState;
  public int downloadId;
  /**
   * Holds jobs until onResume. The list is also its own lock, shared with runWhenResumed.
   */
  public final ArrayList<Runnable> resumeQueue = new ArrayList<>();

  protected abstract String getAppName();

  protected abstract boolean needsDataDownload();

  protected abstract void configureFileMounts(PackManager packManager);

  protected abstract String getPublicKey();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created first, because advanceStartup at the end of onCreate posts steps through it.
    uiHandler = new Handler(Looper.getMainLooper());
    // Set early so that replaceStrings reads this activity's resources from now on.
    current = this;
    contentView = new FrameLayout(this);
    setContentView(contentView);

    googlePlay = new FeralGooglePlayServices();
    googlePlay.activity = this;
    googlePlay.appContext = this;
    googlePlay.signInHelper = new GoogleSignInHelper(googlePlay);

    packManager = new PackManager();
    packManager.activity = this;
    packManager.gameActivity = this;
    packManager.entries = new ArrayList();
    packManager.queue = new ArrayList();
    packManager.sources = new HashMap();
    packManager.baseName = getAppName();
    packManager.store = new DriveStorage(this);
    // configureFileMounts gets the pack manager only after its lists and store exist, so a
    // subclass can add sources to them.
    configureFileMounts(packManager);

    overlay = new FeralOverlay();
    overlay.hostActivity = this;
    // buildSettingsMenu needs overlay to exist. An override should call this version first, so
    // settingsList is set before addSettingsPage uses it.
    buildSettingsMenu();
    FeralOverlay_FeralNet feralNet = new FeralOverlay_FeralNet(2);
    feralNet.overlay = overlay;
    feralNet.gameActivity = this;
    feralNet.position = R.string.feralnet_account_title;
    // Tabs are keyed by number: 1 is the settings list and 2 the account tab.
    overlay.tabs.put(2, feralNet);

    new ActivityAction(this, 8).run();
    new ActivityAction(this, 1).run();

    controllerDetector = new FeralGameControllerDetector();
    controllerDetector.activity = this;
    controllerDetector.inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
    controllerDetector.connectedDeviceIds = new ArrayList();
    controllerDetector.ready = true;

    audioDetector = new FeralAudioDeviceDetector();
    audioDetector.primaryActivity = this;
    audioDetector.activity = this;
    IntentFilter audioFilter = new IntentFilter(ObfuscatedStrings.get(592));
    audioFilter.addAction(ObfuscatedStrings.get(594));
    audioFilter.addAction(ObfuscatedStrings.get(595));
    audioFilter.addAction(ObfuscatedStrings.get(596));
    // From API 33, registerReceiver takes an export flag. Older versions use the two-argument
    // form, which has none.
    if (Build.VERSION.SDK_INT >= 33) {
      registerReceiver(audioDetector, audioFilter, Context.RECEIVER_EXPORTED);
    } else {
      registerReceiver(audioDetector, audioFilter);
    }
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // A device without Bluetooth returns a null adapter, so no A2DP proxy is requested; onDestroy
    // checks the same way.
    if (bluetoothAdapter != null) {
      bluetoothAdapter.getProfileProxy(this, new A2dpServiceListener(audioDetector), BluetoothProfile.A2DP);
    }

    batteryReceiver = new IntentReceiver(this);
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the last battery state
    // straight away.
    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    immersiveModeListener = new ImmersiveModeListener();
    immersiveModeListener.activity = this;
    immersiveModeListener.handler = uiHandler;
    // The hide task is one kept object, so onResume can post it and onDestroy can remove that same
    // instance.
    immersiveModeListener.hideUiTask = new UiTask(immersiveModeListener, 7);
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(immersiveModeListener);

    contentView.setOnApplyWindowInsetsListener(new FeralDisplayCutoutWatcher());

    billingServices = new FeralGoogleBillingServices(this);

    // Starts the chain at step 11, because startupStep begins at 10.
    advanceStartup();
  }

  @Override
  protected void onStart() {
    super.onStart();
    started = true;
    // The overlay waits for started. h_2 makes the same call when the overlay has no views yet.
    FeralOverlay.showIfReady(overlay);
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
    // Applies the hidden system bars again after every resume.
    uiHandler.post(immersiveModeListener.hideUiTask);
    // Queued jobs run here, in order, on the UI thread, while the lock is held. A runWhenResumed
    // call from another thread waits until the queue has been emptied.
    synchronized (resumeQueue) {
      for (Runnable runnable : resumeQueue) {
        runnable.run();
      }
      resumeQueue.clear();
    }
  }

  @Override
  protected void onPause() {
    // resumed is cleared before super, so jobs that arrive from now on are queued.
    resumed = false;
    super.onPause();
  }

  @Override
  protected void onStop() {
    started = false;
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Undoes onCreate's registrations. Each unregisterReceiver pairs with a registerReceiver
    // there, and it throws if the receiver was never registered.
    controllerDetector.ready = false;
    new UiTask(controllerDetector, 0).run();
    unregisterReceiver(audioDetector);
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // Only a proxy that was handed a profile is closed.
    if (bluetoothAdapter != null && audioDetector.profile != null) {
      bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, audioDetector.profile);
    }
    unregisterReceiver(batteryReceiver);
    uiHandler.removeCallbacks(immersiveModeListener.hideUiTask);
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    contentView.setOnApplyWindowInsetsListener(null);
    super.onDestroy();
  }

  /**
   * Makes the settings tab of the overlay; subclasses add their pages after calling this.
   */
  protected void buildSettingsMenu() {
    settingsList = new SettingsListFragment();
    settingsList.overlay = overlay;
    settingsList.position = R.string.GenericUI_MenuTitleOptions;
    overlay.tabs.put(1, settingsList);
  }

  /**
   * A header starts a group of the settings list; any other page shows the preference screen
   * xmlRes. key lets action 200 select the page.
   */
  protected void addSettingsPage(boolean header, int titleRes, int xmlRes, String key) {
    SettingsEntry entry = new SettingsEntry();
    entry.header = header;
    entry.titleResId = titleRes;
    entry.screenId = xmlRes;
    entry.key = key;
    // Entries are appended, so the order of the calls decides their order in the list.
    settingsList.entries.add(entry);
  }

  /**
   * Runs the next startup step: 11 licence, 12 sign-in, 13 cloud saves, 14 FeralNet login (only
   * when the engine asked for it), 15 start of the game. Each step calls back here when done.
   */
  public synchronized void advanceStartup() {
    // The method is synchronized, so two steps finishing at once cannot both post the same next
    // step. Example: from 13 with no login requested, step becomes 14 and then 15.
    int step = startupStep + 1;
    if (step == 14 && !feralNetRequested) {
      step = 15;
    }
    // After step 15 the next step would be 16, which fails this test. startupStep then stays 15
    // and later calls do nothing.
    if (step <= 15) {
      startupStep = step;
      // The step is posted rather than run, so a step that calls back here finishes before the
      // next one starts.
      uiHandler.post(new ActivityAction(this, step));
    }
  }

  /**
   * The game starts only with its data in place; otherwise the data dialogs take over.
   */
  public void completeStartupSequence() {
    // If data is needed and verifyDataFiles reports it missing, the game is not started.
    // verifyDataFilesAgain runs step 15 again later.
    if (needsDataDownload() && !googlePlay.verifyDataFiles()) {
      return;
    }
    nativeStartGame();
  }

  /**
   * The engine asks for the FeralNet login step of startup, opening in the given dialog state.
   */
  @Keep
  public void requestFeralNetLogin(int state) {
    // This only records the request. It matters only if startup has not yet moved past step 13,
    // because advanceStartup checks the flag when it chooses step 14.
    feralNetPendingStartupState = state;
    feralNetRequested = true;
  }

  /**
   * The engine's answer to the FeralNet check or login: the login dialog moves to this state, or
   * opens in it when it comes later.
   */
  @Keep
  public void setFeralNetLoginState(final int state) {
    // Runs on the UI thread, because the dialog's views may only be touched there.
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        feralNetPendingStartupState = state;
        if (feralNetLoginDialog != null) {
          feralNetLoginDialog.setState(state);
        }
      }
    });
  }

  /**
   * The first start with cloud saves asks whether to use them, and startup waits for the answer
   * (DispatchCallback 4 calls back here). Otherwise a sign-in with the Drive scope is asked for
   * when cloud saves are on without it; startup then waits for its result in onActivityResult.
   */
  public void resolveGoogleSignIn(boolean interactive) {
    // If the call is not interactive, the sources are registered and no answer is stored yet,
    // action 3 asks the question and this call ends.
    if (!interactive && packManager.sourcesRegistered && !getPreferences().contains("UseDriveSaveSync")) {
      startupDeferred = true;
      runOnUiThread(new ActivityAction(this, 3));
      return;
    }
    // Three things must all hold: a pending or interactive request, cloud saves on, and an account
    // that needs signing in. With cloud saves off, the result is false even for an interactive
    // call.
    boolean wanted = (googleSignInNeeded || interactive) && isCloudSaveEnabled() && googlePlay.needsSignIn();
    // The pending flag is used up here, so it can trigger at most one request.
    googleSignInNeeded = false;
    // If no request starts and startup was waiting, startup resumes here. If nothing was waiting,
    // the call has no further effect.
    if (wanted && googlePlay.requestDriveScope()) {
      startupDeferred = true;
    } else if (startupDeferred) {
      startupDeferred = false;
      advanceStartup();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1001 and 1002 are the request codes of the two sign-in screens; results for any other code
    // are ignored here.
    if (requestCode == 1001 || requestCode == 1002) {
      Task task = GoogleSignIn.getSignedInAccountFromIntent(data);
      // A failed task leaves the account as it was. If startup is waiting,
      // resolveGoogleSignIn(false) then finds nothing wanted and lets startup continue.
      if (task.isSuccessful()) {
        googlePlay.signInHelper.onSignedIn((GoogleSignInAccount) task.getResult());
      }
      // Startup waits for a sign-in only once the cloud save choice is made; an account signed in
      // (1001) for cloud saves is then asked for the Drive scope (1002), also when startup did
      // not wait for it, and then startup is left alone.
      if (startupDeferred && getPreferences().contains("UseDriveSaveSync")) {
        resolveGoogleSignIn(requestCode == 1001 && task.isSuccessful());
      } else if (requestCode == 1001 && task.isSuccessful() && isCloudSaveEnabled() && googlePlay.needsSignIn()) {
        googlePlay.requestDriveScope();
      }
    }
  }

  public void onGooglePlayConnected(String playerName, boolean connected) {
    nativeGooglePlayConnected(playerName, connected);
  }

  public FeralGooglePlayServices getGooglePlay() {
    return googlePlay;
  }

  public String getGameName() {
    return getAppName();
  }

  public SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(this);
  }

  public boolean isCloudSaveEnabled() {
    // Returns false when no choice has been stored, so cloud saves stay off until the player turns
    // them on.
    return getPreferences().getBoolean("UseDriveSaveSync", false);
  }

  /**
   * Startup goes on as when the progress dialog is dismissed.
   */
  public void onPacksReady() {
    dismissPendingProgress();
  }

  /**
   * Hides the progress dialog; if startup waited for it (step 13), startup goes on.
   */
  public void dismissPendingProgress() {
    hideProgressDialog();
    // The flag is reset before advanceStartup, so a second dismissal does not move startup on
    // again.
    if (progressDialogPending) {
      progressDialogPending = false;
      advanceStartup();
    }
  }

  @Keep
  public void showProgressDialog(float progress, String title, String message, String note, String buttonText, int resultCode) {
    // Callable from the engine's thread: the values are copied into a DialogUpdate and applied on
    // the UI thread by UiTask kind 1.
    DialogUpdate update = new DialogUpdate();
    update.activity = this;
    update.progress = progress;
    update.title = title;
    update.message = message;
    update.note = note;
    update.buttonText = buttonText;
    update.resultCode = resultCode;
    runOnUiThread(new UiTask(update, 1));
  }

  @Keep
  public void hideProgressDialog() {
    // Unlike showProgressDialog, this runs action 9 directly on the calling thread.
    new ActivityAction(this, 9).run();
  }

  @Keep
  public void hideLoadingScreen() {
    // The null check and the reset make a second call do nothing.
    if (loadingScreen != null) {
      loadingScreen.dismiss();
      loadingScreen = null;
    }
  }

  /**
   * Runs at once while the activity is resumed, else when it is resumed next.
   */
  public void runWhenResumed(Runnable runnable) {
    // The check and the add share the lock that onResume drains under, so a job added just before
    // the drain still runs.
    synchronized (resumeQueue) {
      if (!resumed) {
        resumeQueue.add(runnable);
        return;
      }
    }
    // Runs outside the lock. runOnUiThread runs the job at once when called on the UI thread;
    // otherwise it posts it.
    runOnUiThread(runnable);
  }

  @Override
  public boolean onDialogCommand(FeralCommonDialog dialog, int command, int code, Object[] extras) {
    // The engine decides: true keeps the dialog open, and false lets the references to it go, so a
    // new dialog can take their place.
    boolean keepOpen = nativeOnDialogCommand(dialog.dialogId, command, code, extras);
    if (!keepOpen) {
      synchronized (dialogLock) {
        // The field is cleared only if the closing dialog is still the stored one, so a newer
        // alert is kept.
        if (alertDialog == dialog) {
          alertDialog = null;
        }
      }
      if (progressDialog == dialog) {
        progressDialog = null;
      }
    }
    return keepOpen;
  }

  public boolean completeCustomDialog(int requestCode, String tag) {
    return nativeCompleteCustomDialog(requestCode, tag);
  }

  public String updateTextInput(String text, CharSequence edited, int start, int before, int count) {
    return nativeUpdateTextInput(text, edited.toString(), start, before, count);
  }

  /**
   * Counts the open dialogs; the engine hears whether any has the focus.
   */
  public void addDialogFocus(boolean add) {
    // Example: two open dialogs give 2 and focus true; after one closes the count is 1, still
    // true; at 0 the engine hears false.
    dialogFocusCount += add ? 1 : -1;
    nativeDialogFocus(dialogFocusCount > 0);
  }

  public void setNotchSize(int size) {
    nativeSetNotchSize(size);
  }

  public void setOverlayUpdated(boolean open) {
    nativeSetOverlayUpdated(open);
  }

  public void notifyAudioChanges(boolean external, boolean microphone) {
    nativeNotifyAudioChanges(external, microphone);
  }

  public void notifySystemUiVisibility(int visibility) {
    nativeSystemUiVisibility(visibility);
  }

  public void loginFeralNet(String name, String password) {
    nativeLoginFeralNet(name, password);
  }

  public void logoutFeralNet() {
    nativeLogoutFeralNet();
  }

  /**
   * Returns true when the permission is held; otherwise asks for it and returns false.
   */
  public boolean requestPermission(int requestCode, String permission, String rationale) {
    // Before API 23, permissions are granted at install, so there is nothing to ask for. This
    // method does not show rationale.
    if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    // The answer arrives later in onRequestPermissionsResult, under the same request code.
    requestPermissions(new String[] {permission}, requestCode);
    return false;
  }

  /**
   * The data dialogs (DialogResultHandler) ask under requests 1 and 2; once granted, the data
   * check runs again.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first result is checked, because one permission is asked for per request. An empty
    // result, such as after a cancelled prompt, is ignored.
    if ((requestCode == 1 || requestCode == 2) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      verifyDataFilesAgain();
    }
  }

  /**
   * Checks the data files again; where step 15 stopped for them and they are now in place, step 15
   * runs again and the game starts, once.
   */
  public void verifyDataFilesAgain() {
    // stopped is read before verifyDataFiles runs, so it shows whether step 15 halted before this
    // check.
    boolean stopped = startupStep == 15 && needsDataDownload() && !googlePlay.dataReady;
    // Both must hold, so a game that has already started is never started a second time.
    if (googlePlay.verifyDataFiles() && stopped) {
      runOnUiThread(new ActivityAction(this, 15));
    }
  }

  public void restartApp() {
    Intent intent = new Intent(this, getClass());
    // NEW_TASK together with CLEAR_TASK removes the task's current activities so the new instance
    // starts alone; finish then ends this one.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }

  /**
   * getLocalizedString reads the strings of this language from now on.
   */
  public void setCurrentLocale(String language) {
    // A copy is changed, so the activity's own configuration stays as it is.
    Configuration configuration = new Configuration(getResources().getConfiguration());
    configuration.setLocale(Locale.forLanguageTag(language));
    // Only lookups through getLocalizedString see the new language. Anything read from this
    // activity's own resources keeps the old one.
    localizedContext = createConfigurationContext(configuration);
  }

  public String getLocalizedString(int resId) {
    Context context = localizedContext != null ? localizedContext : this;
    return context.getString(resId);
  }

  /**
   * Fills each {name} in text with the string resource of that name, in the language chosen last;
   * a name without a string stays as written.
   */
  public static String replaceStrings(String text) {
    Matcher matcher = STRING_REFERENCE.matcher(text);
    // StringBuffer is used because that is what appendReplacement accepts on older Java versions.
    StringBuffer filled = new StringBuffer();
    while (matcher.find()) {
      // Example: in "Press {quit_button}" the name quit_button is looked up. With no current
      // activity, or no string of that name, resId stays 0.
      int resId = current != null ? current.getResources().getIdentifier(matcher.group(1), "string", current.getPackageName()) : 0;
      // quoteReplacement makes a $ or \ in the text literal; without it they would be read as
      // group references. When no string is found, the whole {name} is put back unchanged.
      matcher.appendReplacement(filled, Matcher.quoteReplacement(resId != 0 ? current.getLocalizedString(resId) : matcher.group()));
    }
    matcher.appendTail(filled);
    return filled.toString();
  }

  /**
   * Downloads expansion file index to path, showing the progress; runs on the calling (background)
   * thread until the file is complete.
   */
  public void startDownload(int index, String url, String path) {
    downloadId = index;
    // Writing to path.part and renaming at the end means path exists only once the file is
    // complete.
    File partFile = new File(path + ".part");
    try {
      URLConnection connection = new URL(url).openConnection();
      // getContentLengthLong returns -1 when the server sends no length. Example: for 200 MB,
      // after 50 MB percent is 25 and the dialog shows 0.25.
      long total = connection.getContentLengthLong();
      InputStream in = connection.getInputStream();
      OutputStream out = new FileOutputStream(partFile);
      byte[] buffer = new byte[65536];
      long done = 0;
      int shown = -1;
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
        done += read;
        int percent = total > 0 ? (int) (done * 100 / total) : -1;
        // The dialog is updated only when the whole percent changes. With no length, percent stays
        // -1, equal to the starting value of shown, so no update is sent.
        if (percent != shown) {
          shown = percent;
          showProgressDialog(percent / 100.0f, null, null, null, null, 0);
        }
      }
      out.close();
      in.close();
      partFile.renameTo(new File(path));
    } catch (IOException e) {
      e.printStackTrace();
      partFile.delete();
    }
  }

  /**
   * Static, so it can be called without an activity; it only passes the state to the engine.
   */
  public static void reportStartupState(long state, Object data) {
    nativeReportStartupState(state, data);
  }

  /**
   * Shows a common dialog; the engine hears its buttons through onDialogCommand.
   */
  @Keep
  public void showDialog(int dialogId, String title, String message, String note, String[] buttons, int[] results, FeralCommonDialog.Component[] components, float timeoutSeconds) {
    DialogParams params = new DialogParams();
    params.activity = this;
    params.dialogId = dialogId;
    params.title = title;
    params.message = message;
    params.note = note;
    params.buttons = buttons;
    params.results = results;
    params.components = components;
    params.timeoutSeconds = timeoutSeconds;
    // Posted to the UI thread, because the engine calls from its own thread and dialogs must be
    // shown on the UI thread.
    runOnUiThread(new DialogCreator(params));
  }

  /**
   * Enables or disables the buttons (bit i for slot i) of an open dialog.
   */
  @Keep
  public void updateDialogButtons(int dialogId, int buttonMask, boolean enabled) {
    // Runs on the calling thread. CutoutTask kind 5, whose owner is a FragmentRunner, applies the
    // flags mask bit by bit.
    new FragmentRunner(this, dialogId, buttonMask, enabled).run();
  }

  @Keep
  public void showCustomDialog(int layoutResId, int requestCode, boolean fullscreen, boolean animated, String tag) {
    runOnUiThread(new DialogShower(this, layoutResId, requestCode, fullscreen, animated, tag));
  }

  @Keep
  public void showTextInput(final String text, final int inputType, final int maxLength) {
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        TextEntryDialog dialog = new TextEntryDialog(0);
        dialog.gameActivity = FeralGameActivity.this;
        // Example: TYPE_CLASS_TEXT alone gives a one-line field; adding TYPE_TEXT_FLAG_MULTI_LINE
        // allows several lines.
        dialog.singleLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
        dialog.setText(text);
        dialog.setInputType(inputType);
        dialog.setMaxLength(maxLength);
        dialog.show(getFragmentManager(), null);
      }
    });
  }

  @Keep
  public void createWebView() {
    // Both create and destroy are posted, so their calls keep their order on the UI thread.
    runOnUiThread(new ActivityAction(this, 0));
  }

  @Keep
  public void destroyWebView() {
    runOnUiThread(new ActivityAction(this, 7));
  }

  /**
   * Action 0 loads payload as a URL, any other posts it as a message.
   */
  @Keep
  public void loadWebView(String payload, int action) {
    runOnUiThread(new WebViewLoader(this, payload, action));
  }

  @Keep
  public void resizeWebView(int width, int height) {
    runOnUiThread(new WebViewResizer(this, width, height));
  }

  @Keep
  public void captureWebView(int captureId) {
    runOnUiThread(new ActivityDialogTask(this, captureId, 1));
  }

  @Keep
  public void showStorePage() {
    runOnUiThread(new ActivityAction(this, 2));
  }

  @Keep
  public void showCloudSyncUnavailable() {
    runOnUiThread(new ActivityAction(this, 6));
  }

  @Keep
  public void showNotchCalibration() {
    runOnUiThread(new ActivityAction(this, 16));
  }

  /**
   * Packs the local save folders and uploads the changed ones.
   */
  @Keep
  public void uploadCloudSaves() {
    // ActivityAction 10 runs on the caller's thread rather than being posted.
    new ActivityAction(this, 10).run();
  }

  @Keep
  public void queryPurchases() {
    // The query waits until billing is connected, and asks for in-app products.
    billingServices.executeWhenConnected("inapp", new PurchaseQueryRunnable(billingServices));
  }

  /**
   * These are implemented by the engine's native library. Calling one before that library is
   * loaded throws UnsatisfiedLinkError.
   */
  public static native boolean nativeGetBuildType();

  public static native void nativePerformNotchCalibration(LicenseChecker2 checker);

  private static native void nativeReportStartupState(long state, Object data);

  private static native void nativeStartGame();

  private static native boolean nativeOnDialogCommand(int dialogId, int command, int code, Object[] extras);

  private static native boolean nativeCompleteCustomDialog(int requestCode, String tag);

  private static native String nativeUpdateTextInput(String text, String edited, int start, int before, int count);

  private static native void nativeDialogFocus(boolean focused);

  private static native void nativeSetNotchSize(int size);

  private static native void nativeSetOverlayUpdated(boolean open);

  private static native void nativeNotifyAudioChanges(boolean external, boolean microphone);

  private static native void nativeSystemUiVisibility(int visibility);

  private static native void nativeLoginFeralNet(String name, String password);

  private static native void nativeLogoutFeralNet();

  private static native void nativeGooglePlayConnected(String playerName, boolean connected);
}
