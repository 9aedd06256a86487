package com.belrebex.framework;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import expansion.ExpansionDownloader;
import unnamed.ObfuscatedStrings;

/**
 * Support class for managing the Google Play Games and Cloud Storage services.
 */
public class FeralGooglePlayServices {

    /**
     * Set true once game data is found in the APK assets or in a readable OBB file, and false on
     * each failure path of verifyDataFiles.
     */
    public boolean dataReady;
    public FeralGameActivity activity;
    public FeralGameActivity appContext;
    public GoogleSignInHelper signInHelper;
    public ExpansionDownloader errorCallback;

    /**
     * Signs out of the Google Play services if an account is signed in.
     */
    public final void signOut() {
        // Sign-out only happens when an account is signed in. The client is built lazily with the
        // games-lite scope, id and email if sign-in never created one.
        GoogleSignInHelper helper = signInHelper;
        if (helper != null) {
            FeralGooglePlayServices services = helper.services;
            if (GoogleSignIn.getLastSignedInAccount(services.appContext) != null) {
                if (helper.signInClient == null) {
                    GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestScopes(Games.SCOPE_GAMES_LITE).requestId().requestEmail().build();
                    helper.signInClient = GoogleSignIn.getClient(services.appContext, options);
                }
                helper.signInClient.signOut();
            }
        }
    }

    /**
     * Determines whether the game data is available.
     */
    public final boolean verifyDataFiles() {
        final String EXTENSION = ObfuscatedStrings.get(627);

        // Single pass. Each early return leaves dataReady set. Breaking out of the loop falls
        // through to the success path.
        do {
            // Check whether the assets are included with the APK.
            AssetManager assets = appContext.getAssets();
            try {
                // Any top-level asset ending in EXTENSION counts as bundled data, so the OBB
                // directory is not checked at all. A listing IOException is only logged, and the
                // OBB search still runs.
                String[] files = assets.list("");
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].endsWith(EXTENSION)) {
                        dataReady = true;
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Find the obb file(s) that belong to this APK.
            File coreFile = null;
            File directory = appContext.getObbDir();
            if (directory != null && directory.isDirectory()) {
                // The first name accepted by ObbFileFilter is used. The order of File.list is
                // unspecified, so with several matches the choice is arbitrary.
                String[] coreCandidates = directory.list(new ObbFileFilter());
                if (coreCandidates != null && coreCandidates.length > 0) {
                    coreFile = new File(directory, coreCandidates[0]);
                } else {
                    // If no file matches the filter, expected names are built from the version
                    // code and package name. Both the main and the patch file must exist, and then
                    // the main file is used.
                    int versionCode;
                    try {
                        PackageManager thisPackage = appContext.getPackageManager();
                        PackageInfo thisInfo = thisPackage.getPackageInfo(appContext.getPackageName(), 0);
                        versionCode = thisInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // If the package lookup fails, 99999 stands in for the version code in the
                        // expected names.
                        versionCode = 99999;
                    }

                    String versionCodeString = Integer.toString(versionCode);
                    String obbName = ObfuscatedStrings.get(628) + versionCodeString + ObfuscatedStrings.get(157) + appContext.getPackageName() +
                            EXTENSION;
                    String patchName = ObfuscatedStrings.get(629) + versionCodeString + ObfuscatedStrings.get(157) + appContext.getPackageName() +
                            EXTENSION;

                    File obbFile = new File(directory, obbName);
                    File patchFile = new File(directory, patchName);
                    if (obbFile.isFile() && patchFile.isFile()) {
                        coreFile = obbFile;
                    }
                }
            } else if (directory != null) {
                directory.getPath();
            }

            // Make sure the obb file is accessible.
            if (coreFile == null) {
                // Missing data is logged through Log.wtf. If an errorCallback is set it takes
                // over; the dialog is shown only without one.
                Throwable error = new AssertionError("Core data file is missing!");
                Log.wtf(ObfuscatedStrings.get(630), error);

                if (activity != null) {
                    // Hand over to the expansion flow if defined, otherwise show a generic error.
                    if (errorCallback != null) {
                        errorCallback.checkLicense();
                    } else {
                        activity.runOnUiThread(new ActivityDialogTask(activity, 2, 0));
                    }
                }

                dataReady = false;
                return false;
            } else {
                // coreFile is only assigned inside the non-null directory branch, so directory is
                // non-null here. Both the directory and the file must be readable; otherwise a
                // different dialog is shown.
                if (!directory.canRead() || !coreFile.canRead()) {
                    if (activity != null) {
                        activity.runOnUiThread(new ActivityDialogTask(activity, 1, 0));
                    }

                    dataReady = false;
                    return false;
                }
            }
        } while (false);

        dataReady = true;
        return true;
    }

    /**
     * Determines whether a sign-in with access to the cloud storage service is still required.
     */
    public final boolean needsSignIn() {
        // Returns true when there is no signed-in account, when Drive.SCOPE_FILE is not granted,
        // or when the account has no Android Account attached.
        boolean isSignedIn = true;

        if (isConnected()) {
            Scope[] required = new Scope[] {Drive.SCOPE_FILE};
            isSignedIn = GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(signInHelper.services.appContext), required);

            if (isSignedIn) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(signInHelper.services.appContext);
                if (account == null || account.getAccount() == null) {
                    isSignedIn = false;
                }
            }
        } else {
            isSignedIn = false;
        }

        return !isSignedIn;
    }

    /**
     * Feedback from the cloud storage UI to request an optional login.
     * @return Permission to perform the drive action has been started.
     */
    public final boolean requestDriveScope() {
        // Returns true whenever signInHelper exists, even when only a fresh sign-in is started
        // rather than a scope request.
        boolean requested = false;
        if (signInHelper != null) {
            requested = true;

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(signInHelper.services.appContext);
            if (account != null && account.getAccount() != null) {
                FeralGooglePlayServices services = signInHelper.services;
                GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(services.appContext);
                if (lastAccount != null) {
                    // Ask for the Drive scope on top of the already granted ones.
                    Set<Scope> scopes = lastAccount.getGrantedScopes();
                    scopes.add(Drive.SCOPE_FILE);
                    // The result comes back to the activity under request code 1002, so its result
                    // handling must use the same code.
                    GoogleSignIn.requestPermissions(services.appContext, 1002, lastAccount, scopes.toArray(new Scope[0]));
                }
            } else {
                signInHelper.signIn(true);
            }
        }

        return requested;
    }

    /**
     * Determines whether any connection is present with the Google Play services.
     */
    @Keep
    public boolean isConnected() {
        // Connected only when a helper exists and it has a last signed-in account.
        boolean connected = false;
        if (signInHelper != null) {
            connected = GoogleSignIn.getLastSignedInAccount(signInHelper.services.appContext) != null;
        }

        return connected;
    }
}
