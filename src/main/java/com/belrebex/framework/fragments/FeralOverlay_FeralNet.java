/*
 * Runs an overlay tab that hosts a WebView whose pages reach native properties through a
 * JavaScript interface. That interface object is also the WebView's client, and it forwards get,
 * set, register and reset calls to native methods. handleAction lets the overlay read the current
 * URL, queue a URL to load, or pass a URL to a CutoutTask. A queued URL is posted as
 * FragmentTask(this, 3) only while the fragment is visible. setUserVisibleHint pauses and resumes
 * the WebView and re-posts any pending URL.
 */
package com.belrebex.framework.fragments;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import app.ui.support.CutoutTask;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

import unnamed.ObfuscatedStrings;

@SuppressWarnings("unused")
public class FeralOverlay_FeralNet extends ActionFragment implements View.OnClickListener
{
    public WebView webView;
    public FeralGameActivity gameActivity;
    /**
     * This holds the URL waiting for FragmentTask(this, 3). It is posted only while the fragment
     * is visible.
     */
    public String pendingUrl;

    public FeralOverlay_FeralNet()
    {
    }

    public FeralOverlay_FeralNet(int tabId)
    {
    }

    /**
     * One instance is installed both as the WebViewClient and as the JavaScript interface object.
     */
    public class WebViewInterface extends WebViewClient
    {
        @JavascriptInterface
        @Keep
        public String setPropertyValue(String key, String section, String value)
        {
            // One key is handled specially: it closes the overlay instead of writing a property,
            // and it returns the same string as a successful set. A failed native set returns
            // null.
            boolean matchesKey = key.equals(ObfuscatedStrings.decode(650));
            String result = ObfuscatedStrings.decode(626);

            if (matchesKey)
            {
                FeralOverlay_FeralNet.this.overlay.animateOpen(false);
                return result;
            }
            else if (!FeralOverlay_FeralNet.setProperty(key, section, value))
                return null;

            return result;
        }

        @JavascriptInterface
        @Keep
        public String getPropertyValue(String key, String section)
        {
            return FeralOverlay_FeralNet.getProperty(key, section);
        }

        @JavascriptInterface
        @Keep
        public String registerProperty(String key, String section, String value)
        {
            // A page gets "success" or null, so it can tell whether registration worked.
            return FeralOverlay_FeralNet.addProperty(key, section, value) ? "success" : null;
        }

        @JavascriptInterface
        @Keep
        public String resetPropertyList()
        {
            return FeralOverlay_FeralNet.resetProperties() ? ObfuscatedStrings.decode(626) : null;
        }

        @JavascriptInterface
        @Keep
        public String log(String message)
        {
            return "success";
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }
    }

    @Override
    public final Object handleAction(int action, Object value)
    {
        Object result = null;

        switch (action)
        {
            // Action 100 returns the current URL, or null when no web view exists.
            case 100:
                if (webView != null)
                    result = webView.getUrl();
                break;
            case 101:
                // Action 101 ignores null or empty URLs. Otherwise the URL is stored, and it is
                // posted now if the fragment is visible, or later from setUserVisibleHint(true).
                final String url = (String) value;
                if (url != null && !url.isEmpty())
                {
                    pendingUrl = url;
                    if (isVisible())
                        getActivity().runOnUiThread(new FragmentTask(this, 3));
                }
                break;
            case 102:
                // Action 102 passes the URL to CutoutTask with 7 and false on the UI thread; it is
                // ignored when no web view exists.
                String bounceUrl = (String) value;

                if (webView != null)
                    getActivity().runOnUiThread(new CutoutTask(this, 7, bounceUrl, false));
                break;
        }

        return result;
    }

    @Override
    public final void onClick(View view)
    {
        if (view.getId() == R.id.overlay_logout)
            gameActivity.logoutFeralNet();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.feral_overlay_feralnet, container, false);

        View logoutButton = contentView.findViewById(R.id.overlay_logout);
        logoutButton.setOnClickListener(this);

        // Setup runs only while webView is null, and onDestroyView resets it after each view
        // teardown.
        if (webView == null)
        {
            webView = contentView.findViewById(R.id.overlay_webview);

            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowContentAccess(false);
            // Pages may load file URLs but not network resources, and they are never served from
            // the cache.
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setBlockNetworkLoads(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDatabaseEnabled(false);

            WebViewInterface webViewClient = new WebViewInterface();
            webView.setWebViewClient(webViewClient);

            // Pages call the @JavascriptInterface methods through a global object named by a
            // string-table entry.
            webView.addJavascriptInterface(webViewClient, ObfuscatedStrings.decode(641));

            ApplicationInfo appInfo = getActivity().getApplicationInfo();

            // Remote debugging of the page is turned on only in debuggable builds.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        }

        return contentView;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // The next onCreateView inflates a new web view, which is set up again.
        webView = null;
    }

    @Override
    public final void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);

        // Visibility changes before the fragment is resumed do not touch the web view.
        if (isResumed())
        {
            if (visible)
            {
                webView.onResume();
                webView.resumeTimers();

                final String url = pendingUrl;
                // A URL queued while hidden is posted once the tab becomes visible.
                if (url != null && !url.isEmpty())
                {
                    pendingUrl = url;
                    if (isVisible())
                        getActivity().runOnUiThread(new FragmentTask(this, 3));
                }
            }
            else
            {
                webView.pauseTimers();
                webView.onPause();
            }
        }
    }

    private static native String nativeGetPropertyValue(String key, String section);

    /**
     * Each static wrapper forwards to its native method; a true result means the native side
     * succeeded.
     */
    public static String getProperty(String key, String section)
    {
        return nativeGetPropertyValue(key, section);
    }

    private static native boolean nativeSetPropertyValue(String key, String section, String value);

    public static boolean setProperty(String key, String section, String value)
    {
        return nativeSetPropertyValue(key, section, value);
    }

    private static native boolean nativeResetPropertyList();

    public static boolean resetProperties()
    {
        return nativeResetPropertyList();
    }

    private static native boolean nativeRegisterProperty(String key, String section, String value);

    public static boolean addProperty(String key, String section, String value)
    {
        return nativeRegisterProperty(key, section, value);
    }
}
