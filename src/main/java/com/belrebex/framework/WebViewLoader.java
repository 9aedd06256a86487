/*
 * Sends a string to the activity's offscreen web view: action 0 loads it as a URL, and any other
 * action posts it as a WebMessage. Both do nothing while the view is null, which is before
 * ActivityAction code 0 runs or after code 7 clears it.
 */
package com.belrebex.framework;

import android.net.Uri;
import android.webkit.WebMessage;

public final class WebViewLoader implements Runnable {
    public final FeralGameActivity activity;
    public final int action;
    public final String payload;

    /**
     * The payload comes before the action in the parameter list, in a different order from the
     * fields.
     */
    public WebViewLoader(FeralGameActivity activity, String payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                FeralOffscreenWebView feralOffscreenWebView = this.activity.offscreenWebView;

                if (feralOffscreenWebView != null) {
                    feralOffscreenWebView.loadUrl(this.payload);
                }

                break;
            }

            default: {
                FeralOffscreenWebView feralOffscreenWebView = this.activity.offscreenWebView;

                if (feralOffscreenWebView != null) {
                    feralOffscreenWebView.postWebMessage(new WebMessage(this.payload), Uri.EMPTY);
                }

                break;
            }
        }
    }
}
