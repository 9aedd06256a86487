/*
 * uiExecutor wraps Handler.post on the main looper as a method reference, so each execute call
 * queues its Runnable there instead of running it in place. publicKey is a mutable static that
 * every instance shares.
 */
package com.belrebex.framework.downloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Shared state of the expansion-file licence check. publicKey is the licensing key the check is
 * made with; it is set before each check and no key is built in. uiExecutor runs results on the
 * main thread.
 */
public class GoogleDownloaderService {
    public static String publicKey;

    /**
     * Salt of the obfuscator that keeps the expansion policy on the device.
     */
    public static final byte[] SALT = new byte[] {
        23, -61, 90, 7, -118, 44, 101, -3, 66, -87, 12, 55, -100, 31, 8, -42, 77, -19, 120, 3
    };

    public final Executor uiExecutor = new Handler(Looper.getMainLooper())::post;
}
