/*
 * Holds the state for license checks against a licensing service: the RSA public key decoded from
 * Base64, the package name and version code, a background handler thread, a queue of waiting
 * checks and a set of in-flight ones. When the service connects, each queued check is paired with
 * a LicenseResultHandler, handed to the activity with its nonce, and moved to the pending set.
 * finishCheck removes a completed check and unbinds once none remain.
 */
package com.belrebex.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * The top-level license requester, which checks against a single Base64-encoded public key.
 */
public final class LicenseChecker2 implements ServiceConnection {
    public static final SecureRandom RANDOM = new SecureRandom();
    public final Context context;
    public final Handler handler;
    /**
     * Checks whose results are awaited; guarded by this object's monitor, which both finishCheck
     * and onServiceConnected lock.
     */
    public final HashSet<LicenseCallback> pendingChecks = new HashSet<>();
    /**
     * Checks waiting for the service connection, drained in FIFO order by onServiceConnected.
     */
    public final LinkedList<LicenseCallback> queue = new LinkedList<>();
    public final LicensePolicy policy;
    public final PublicKey publicKey;
    public final String packageName;
    public final String versionCode;

    public LicenseChecker2(Context context2, LicensePolicy policy2, String encodedPublicKey) {
        context = context2;
        policy = policy2;
        PublicKey publicKey2 = null;
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            // The key must be X.509 DER bytes. A bad Base64 string or key spec becomes
            // IllegalArgumentException, and a missing RSA provider becomes RuntimeException.
            publicKey2 = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (Base64DecoderException e2) {
            throw new IllegalArgumentException(e2);
        } catch (InvalidKeySpecException e3) {
            throw new IllegalArgumentException(e3);
        }
        publicKey = publicKey2;
        packageName = context2.getPackageName();
        // Stays empty when the package lookup fails, so versionCode is never null.
        String version = "";
        try {
            version = String.valueOf(context2.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e6) {
        }
        versionCode = version;
        // Each checker starts its own looper thread; result handlers post their timeout and
        // response tasks to it.
        HandlerThread handlerThread = new HandlerThread("background thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Static but synchronized on the checker, so it cannot interleave with onServiceConnected,
     * which holds the same lock.
     */
    public static void finishCheck(LicenseChecker2 checker, LicenseCallback licenseCheck) {
        synchronized (checker) {
            checker.pendingChecks.remove(licenseCheck);
            if (checker.pendingChecks.isEmpty()) {
                try {
                    // unbindService throws IllegalArgumentException when the service is not bound;
                    // swallowing it makes a repeated unbind harmless.
                    checker.context.unbindService(checker);
                } catch (IllegalArgumentException e) {
                }
            }
        }
    }

    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder service) {
        ((FeralGameActivity) context).reportStartupState(31507L, service);
        // Drains the whole queue in one call; the loop ends only when poll returns null.
        while (true) {
            LicenseCallback licenseCheck = queue.poll();
            if (licenseCheck != null) {
                FeralGameActivity activity = (FeralGameActivity) context;
                LicenseResultHandler binder = new LicenseResultHandler(this, licenseCheck, context);
                activity.reportStartupState(licenseCheck.nonce, binder);

                // Added after the handler is built, whose constructor has already started its
                // 10-second timeout.
                pendingChecks.add(licenseCheck);
            } else {
                return;
            }
        }
    }

    @Override
    public final synchronized void onServiceDisconnected(ComponentName name) {
    }
}
