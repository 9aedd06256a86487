/*
 * Runs one of many startup and UI steps for a FeralGameActivity, chosen by an integer action code.
 * The steps build or drop the offscreen web view, show the store, cloud-sync, login, notch and
 * loading dialogs, refresh or install packs, start the license check, and apply the window cutout
 * mode. Some cases chain to another step by posting a new ActivityAction or UiTask, or by handing
 * this object and a follow-up code to a DispatchCallback. Many cases end by calling advanceStartup
 * on the activity. State is shared through fields of the activity and through statics such as
 * BaseDialogFragment.pendingDialogs and PackManager.lock.
 */
package com.belrebex.framework;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.belrebex.framework.fragments.BaseDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralNetLoginDialog;
import com.belrebex.framework.fragments.ImageDialogFragment;
import com.belrebex.framework.fragments.NotchCalibrationDialogFragment;
import com.belrebex.romebi.MainActivity;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.NullDeviceLimiter;
import com.google.android.vending.licensing.PreferenceObfuscator;

import compat.WindowCutout;

import java.util.ArrayList;
import java.util.LinkedList;

import unnamed.ObfuscatedStrings;

public final class ActivityAction implements Runnable {
    public final FeralGameActivity activity;
    /**
     * Selects the branch in run: codes 0 to 16 have their own cases, and any other value falls to
     * the default branch, which applies the cutout mode. Case 1 posts code 17 for exactly that.
     */
    public final int action;

    public ActivityAction(FeralGameActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                FeralGameActivity activity = this.activity;

                // The view is built only once: a repeated action 0 keeps the existing view, and
                // only after action 7 clears the field does a later action 0 build a new one.
                if (activity.offscreenWebView == null) {
                    FeralOffscreenWebView feralOffscreenWebView = new FeralOffscreenWebView(activity.getApplicationContext());
                    WebSettings webSettings = feralOffscreenWebView.getSettings();
                    // JavaScript and file-URL access are on while network loads are blocked and
                    // caching is off, so pages load from file URLs and scripts reach Java through
                    // the interface added below.
                    webSettings.setAllowContentAccess(false);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAllowFileAccessFromFileURLs(true);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setBlockNetworkLoads(true);
                    webSettings.setSupportZoom(false);
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setDatabaseEnabled(false);
                    webSettings.setLoadWithOverviewMode(false);
                    webSettings.setUseWideViewPort(false);
                    webSettings.setSafeBrowsingEnabled(false);

                    feralOffscreenWebView.setInitialScale(100);
                    // The params are reused if the view already has some, otherwise new 100 by 100
                    // params are made; WebViewResizer later changes these same values.
                    ViewGroup.LayoutParams layoutParams = feralOffscreenWebView.getLayoutParams();

                    if (layoutParams != null) {
                        layoutParams.width = 100;
                        layoutParams.height = 100;
                    } else {
                        layoutParams = new ViewGroup.LayoutParams(100, 100);
                    }

                    feralOffscreenWebView.setLayoutParams(layoutParams);
                    feralOffscreenWebView.width = 100;
                    feralOffscreenWebView.height = 100;
                    // The view is not added to any layout here, so layout is called directly to
                    // give it a 100 by 100 box at the origin.
                    feralOffscreenWebView.layout(0, 0, 100, 100);
                    // One WebViewInterface object serves as both the WebViewClient and the
                    // JavaScript interface, registered under the name at index 641, so page events
                    // and script calls reach the same object.
                    FeralOffscreenWebView.WebViewInterface webViewInterface = new FeralOffscreenWebView.WebViewInterface();
                    feralOffscreenWebView.setWebViewClient(webViewInterface);
                    feralOffscreenWebView.addJavascriptInterface(webViewInterface, ObfuscatedStrings.get(641));
                    feralOffscreenWebView.setBackgroundColor(Color.TRANSPARENT);

                    // The field is assigned only after setup, so WebViewLoader and WebViewResizer,
                    // which skip a null view, never see a half-configured one.
                    activity.offscreenWebView = feralOffscreenWebView;
                }

                break;
            }

            case 1: {
                FeralGameActivity activity = this.activity;

                // On API 28 and later, code 17 is posted to the UI thread and lands in the default
                // branch, which sets the window's cutout mode; older versions skip it.
                if (Build.VERSION.SDK_INT >= 28) {
                    activity.runOnUiThread(new ActivityAction(activity, 17));
                }

                break;
            }

            case 2: {
                // This object is wrapped with follow-up code 3, the cloud-sync opt-in prompt. The
                // dialog has no title and reads its strings with getResources, while case 3 uses
                // getLocalizedString.
                DispatchCallback dispatchCallback = new DispatchCallback(this, 3);
                FeralGameActivity activity = this.activity;
                FeralCommonDialog.showSimple(activity, dispatchCallback, null, activity.getResources().getString(R.string.store_page_message), activity.getResources().getString(R.string.button_yes), activity.getResources().getString(R.string.button_cancel));
                break;
            }

            case 3: {
                DispatchCallback dispatchCallback = new DispatchCallback(this, 4);
                FeralGameActivity activity = this.activity;
                FeralCommonDialog.showSimple(activity, dispatchCallback, activity.getLocalizedString(R.string.cloud_sync_title), activity.getLocalizedString(R.string.cloud_sync_optin_message), activity.getLocalizedString(R.string.button_yes), activity.getLocalizedString(R.string.button_no));
                break;
            }

            case 4:
            case 5:
                // Both codes only set the flag; nothing in this method starts sign-in.
                this.activity.googleSignInNeeded = true;
                break;

            case 6: {
                FeralGameActivity activity = this.activity;
                // The activity is passed as its own listener, and the null second button leaves
                // only the OK button.
                FeralCommonDialog.showSimple(activity, activity, null, activity.getResources().getString(R.string.cloud_sync_unavailable), activity.getResources().getString(R.string.button_ok), null);
                break;
            }

            case 7:
                // Once the reference is dropped, WebViewLoader and WebViewResizer do nothing until
                // action 0 builds a new view.
                this.activity.offscreenWebView = null;
                break;

            case 8: {
                FeralGameActivity activity = this.activity;
                ImageDialogFragment loadingScreen = new ImageDialogFragment(0);
                loadingScreen.windowAnimations = R.style.LoadingScreen;
                loadingScreen.fullscreen = true;
                loadingScreen.show(activity.getFragmentManager(), ObfuscatedStrings.get(640));
                // The loading screen is kept on the activity after being shown under the tag at
                // index 640.
                activity.loadingScreen = loadingScreen;

                // Show the dialogs that were queued before the loading screen was up
                BaseDialogFragment.deferNow = true;
                // deferNow is set before draining, so dialogs arriving from now on show
                // directly instead of queuing. pop takes from the head until the queue is empty.
                FragmentManager fragmentManager = activity.getFragmentManager();
                LinkedList pendingDialogs = BaseDialogFragment.pendingDialogs;
                while (!pendingDialogs.isEmpty()) {
                    ((BaseDialogFragment) pendingDialogs.pop()).show(fragmentManager, null);
                }
                break;
            }

            case 9:
                this.activity.runOnUiThread(new UiTask(this, 2));
                break;

            case 10: {
                PackManager packManager = this.activity.packManager;

                // The refresh runs under the same static lock as case 13, so entries is never
                // rebuilt by both at once.
                synchronized (PackManager.lock) {
                    // entries is refilled from queue on every pass, so it acts as a working copy
                    // of the queue.
                    packManager.entries.clear();
                    packManager.entries.addAll(packManager.queue);
                    // The store state is read once; scanSources runs only when it is enabled, and
                    // the same value goes to every packEntry call.
                    boolean connected = packManager.store.isEnabled();

                    if (connected) {
                        packManager.scanSources();
                    }

                    for (int index = 0; index < packManager.entries.size(); index++) {
                        packManager.packEntry(index, connected);
                    }
                }

                break;
            }

            case 11: {
                FeralGameActivity activity = this.activity;
                // The whole license block below runs only when this returns true; otherwise no
                // checker is created and startup advances directly at the end of the case.
                boolean isReleaseBuild = FeralGameActivity.nativeGetBuildType();

                if (isReleaseBuild) {
                    // A new callback is made on each run, so its licensed flag starts false again.
                    activity.offscreenHolder = new LicenseCallback2(activity);

                // This is where we initialize Google LVL (License Verification Library)
                if (activity.downloaderConnection == null) {
                    // The checker is built only on the first run and reused later. Its policy
                    // fields are read from preferences encoded with a key made from the salt, the
                    // package name and the string at index 275.
                    byte[] salt = FeralGameActivity.SALT;
                    String packageName = activity.getPackageName();
                    String deviceId = ObfuscatedStrings.get(275);
                    AESObfuscator obfuscator = new AESObfuscator(salt, packageName, deviceId);
                    LicensePolicy licensePolicy = new LicensePolicy();
                    licensePolicy.lastResponseTime = 0L;
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(ObfuscatedStrings.get(638), 0);
                    PreferenceObfuscator preferenceObfuscator = new PreferenceObfuscator(sharedPreferences, obfuscator);
                    licensePolicy.preferences = preferenceObfuscator;
                    // When no response has been saved, 2584 is used as the last response.
                    String defaultResponse = Integer.toString(2584);
                    licensePolicy.lastResponse = Integer.parseInt(preferenceObfuscator.getString(ObfuscatedStrings.get(625), defaultResponse));
                    String validityKey = ObfuscatedStrings.get(623);
                    String defaultValue = ObfuscatedStrings.get(639);
                    // All four values share one default string, and Long.parseLong throws
                    // NumberFormatException if a stored value is not a number.
                    licensePolicy.validityTimestamp = Long.parseLong(preferenceObfuscator.getString(validityKey, defaultValue));
                    licensePolicy.retryUntil = Long.parseLong(preferenceObfuscator.getString(ObfuscatedStrings.get(622), defaultValue));
                    licensePolicy.maxRetries = Long.parseLong(preferenceObfuscator.getString(ObfuscatedStrings.get(621), defaultValue));
                    licensePolicy.retryCount = Long.parseLong(preferenceObfuscator.getString(ObfuscatedStrings.get(624), defaultValue));
                    activity.downloaderConnection =
                            new LicenseChecker2(activity, licensePolicy, "BASE64_PUBLIC_KEY_PLACEHOLDER");
                }

                LicenseChecker2 licenseChecker2 = activity.downloaderConnection;
                LicenseCallback2 licenseCallback = activity.offscreenHolder;
                    synchronized (licenseChecker2) {
                        LicensePolicy policy = licenseChecker2.policy;
                        NullDeviceLimiter limiter = new NullDeviceLimiter();
                        // Each request gets a fresh random nonce.
                        int nonce = LicenseChecker2.RANDOM.nextInt();
                        String packageName = licenseChecker2.packageName;
                        String versionCode = licenseChecker2.versionCode;
                        LicenseCallback licenseRequest = new LicenseCallback(policy, limiter, licenseCallback, nonce, packageName, versionCode);
                        LicensePolicy cachedPolicy = licenseChecker2.policy;
                        long currentTimeMillis = System.currentTimeMillis();
                        int lastResponse = cachedPolicy.lastResponse;

                        // Allow right away if the cached response still grants access
                        if ((lastResponse == 2584 || lastResponse == 21047) && (currentTimeMillis <= cachedPolicy.retryUntil || cachedPolicy.retryCount < cachedPolicy.maxRetries)) {
                            // allow sets licensed, so a later allow from the queued request does
                            // not advance startup a second time.
                            licenseCallback.allow(2584);
                        }

                        // The request is queued even when access was already granted above.
                        licenseChecker2.queue.offer(licenseRequest);
                        FeralGameActivity.nativePerformNotchCalibration(licenseChecker2);
                    }
                }

                // Startup advances here only when no checker exists, which is the non-release
                // path. In release builds, LicenseCallback2.allow advances it instead.
                if (this.activity.downloaderConnection == null) {
                    this.activity.advanceStartup();
                }

                break;
            }

            case 12: {
                FeralGameActivity activity = this.activity;

                // Sign-in is tried only once: the pending flag is set whether or not a helper
                // exists. The preference at index 598 defaults to true when absent.
                if (!activity.resumeSignInPending && activity.getPreferences().getBoolean(ObfuscatedStrings.get(598), true)) {
                    GoogleSignInHelper googleSignInHelper = activity.googlePlay.signInHelper;

                    if (googleSignInHelper != null) {
                        googleSignInHelper.signIn(false);
                    }

                    activity.resumeSignInPending = true;
                }

                // This call runs on every pass, even when the sign-in attempt above was skipped.
                activity.resolveGoogleSignIn(false);

                // While startupDeferred is true, this case leaves startup where it is.
                if (!activity.startupDeferred) {
                    activity.advanceStartup();
                }

                break;
            }

            case 13:
                // The flag turns true only when the progress dialog is shown, and then this case
                // does not advance startup itself: the dialog's dismissal does, even when the packs
                // are ready within this case.
                this.activity.progressDialogPending = false;
                boolean shown = false;

                if (this.activity.packManager != null) {
                    // The progress dialog and its resume task are skipped for MainActivity
                    // instances, so shown stays false and startup advances at the end.
                    if (!(this.activity instanceof MainActivity)) {
                        shown = this.activity.progressDialogPending = true;
                        FeralGameActivity activity = this.activity;
                        activity.showProgressDialog(-1.0f, null, activity.getResources().getString(R.string.cloud_sync_progress), null, this.activity.getResources().getString(R.string.button_cancel), 1);
                        this.activity.runWhenResumed(new UiTask(this, 5));
                    }

                    PackManager packManager = this.activity.packManager;

                    synchronized (PackManager.lock) {
                        packManager.entries.clear();
                        packManager.entries.addAll(packManager.queue);
                        // The mode and both flags are reset before installEntries, so the checks
                        // below see only what this pass did.
                        packManager.mode = 0;
                        packManager.checkedOnce = false;
                        packManager.finished = false;
                        packManager.installEntries(false);

                        // If installEntries finished, no download starts and onPacksReady is not
                        // called.
                        if (!packManager.finished) {
                            boolean started = false;

                            // A download check is made only when there are no changes, no check
                            // has been made since the reset, and the store is enabled.
                            if (!packManager.hasChanges && !packManager.checkedOnce && packManager.store.isEnabled()) {
                                packManager.checkedOnce = true;
                                packManager.entries.clear();

                                for (PackEntry entry : (ArrayList<PackEntry>) packManager.queue) {
                                    packManager.entries.add(entry);
                                }

                                started = packManager.startDownloads();
                            }

                            // When nothing changed and no download started, onPacksReady is called
                            // right away while the lock is still held.
                            if (!packManager.hasChanges && !started) {
                                FeralGameActivity owner = packManager.activity;

                                if (owner != null) {
                                    owner.onPacksReady();
                                }
                            }
                        }
                    }
                }

                if (!shown) {
                    this.activity.advanceStartup();
                }

                break;

            case 14: {
                FeralGameActivity activity = this.activity;
                FeralNetLoginDialog feralNetLoginDialog = new FeralNetLoginDialog(0);
                activity.feralNetLoginDialog = feralNetLoginDialog;
                feralNetLoginDialog.listener = activity;
                // The dialog carries both startup states from the activity, and the activity is
                // its listener.
                feralNetLoginDialog.pendingState = activity.feralNetPendingStartupState;
                feralNetLoginDialog.nextState = activity.feralNetStartupNextState;
                feralNetLoginDialog.gameName = activity.getGameName();
                activity.feralNetLoginDialog.show(activity.getFragmentManager(), ObfuscatedStrings.get(637));
                break;
            }

            case 15: {
                this.activity.completeStartupSequence();
                break;
            }

            case 16: {
                NotchCalibrationDialogFragment notchCalibrationDialogFragment = new NotchCalibrationDialogFragment(0);
                notchCalibrationDialogFragment.callback = this.activity;
                notchCalibrationDialogFragment.fullscreen = true;
                // The calibration dialog is fullscreen, can be cancelled, and reports back to the
                // activity.
                notchCalibrationDialogFragment.setCancelable(true);
                notchCalibrationDialogFragment.show(this.activity.getFragmentManager(), ObfuscatedStrings.get(636));
                break;
            }

            default: {
                FeralGameActivity activity = this.activity;
                // The window attributes are read, changed and written back; without setAttributes
                // the new cutout mode would not be applied. The mode is 1 when the preference at
                // index 619 is true or absent, otherwise 0.
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                WindowCutout.apply(layoutParams, (activity.getPreferences().getBoolean(ObfuscatedStrings.get(619), true)) ? 1 : 0);
                activity.getWindow().setAttributes(layoutParams);
                break;
            }
        }
    }
}
