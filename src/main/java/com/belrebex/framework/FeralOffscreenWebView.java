/*
 * Provides a WebView subclass that records a pixel size, plus a WebViewClient whose
 * JavaScript-callable methods forward property reads, writes, registration and list resets to
 * native code through static wrappers. For the page, boolean native results become strings: true
 * gives a fixed string and false gives null. Reads return the native string unchanged.
 * deliverCapture hands a rendered bitmap and its request id to native code.
 */
package com.belrebex.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import unnamed.ObfuscatedStrings;

public class FeralOffscreenWebView extends WebView {

    public static class WebViewInterface extends WebViewClient{

        public WebViewInterface() {
            super();
        }

        /**
         * Load errors are ignored, so a failing page reports nothing back to the client.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @JavascriptInterface
        @Keep
        public String getPropertyValue(String category, String name) {
            return getPropertyValue2(category, name);
        }

        /**
         * The entry is discarded, and the call always reports success.
         */
        @JavascriptInterface
        @Keep
        public String log(String entry) {
            return "success";
        }

        @JavascriptInterface
        @Keep
        public String resetPropertyList() {
            return resetPropertyList2() ? ObfuscatedStrings.get(626) :  null;
        }

        @JavascriptInterface
        @Keep
        public String setPropertyValue(String category, String name, String value) {
            return setPropertyValue2(category, name, value) ? "success" : null;
        }

        @JavascriptInterface
        @Keep
        public String registerProperty(String category, String name, String value) {
            return registerProperty2(category, name, value) ? "success" : null;
        }
    }

    /**
     * Pixel size used when sizing snapshot bitmaps; the constructor leaves both at zero, so
     * callers must set them before a capture.
     */
    public int width;
    public int height;

    public static String getPropertyValue2(String category, String name) {
        return nativeGetPropertyValue(category, name);
    }

    public static boolean setPropertyValue2(String category, String name, String value) {
        return nativeSetPropertyValue(category, name, value);
    }

    public static boolean resetPropertyList2() {
        return nativeResetPropertyList();
    }

    public static boolean registerProperty2(String category, String name, String value) {
        return nativeRegisterProperty(category, name, value);
    }

    /**
     * The boolean returned by the native side is dropped.
     */
    public static void deliverCapture(Bitmap bitmap, int id) {
        onCaptureDraw(bitmap, id);
    }

    private static native String nativeGetPropertyValue(String category, String name);
    private static native boolean nativeSetPropertyValue(String category, String name, String value);
    private static native boolean nativeResetPropertyList();
    private static native boolean nativeRegisterProperty(String category, String name, String value);
    private static native boolean onCaptureDraw(Object bitmap, int id);

    public FeralOffscreenWebView(Context context) {
        super(context);
    }

}
