/*
 * Once the WebView reports that its visual state is ready, draws it into a new ARGB_8888 bitmap of
 * its recorded width and height and passes that bitmap with the request id to native code.
 */
package com.belrebex.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

public final class WebViewSnapshotCallback extends WebView.VisualStateCallback {

    public final int requestId;
    public final FeralOffscreenWebView webView;

    public WebViewSnapshotCallback(FeralOffscreenWebView webView, int requestId) {
        this.webView = webView;
        this.requestId = requestId;
    }

    @Override
    public final void onComplete(long id) {
        // The size comes from the view's width and height fields; createBitmap throws
        // IllegalArgumentException if either is zero or negative.
        Bitmap bitmap = Bitmap.createBitmap((int) (((double) webView.width) + 0.5d), (int) (((double) webView.height) + 0.5d), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        FeralOffscreenWebView.deliverCapture(bitmap, requestId);
    }
}
