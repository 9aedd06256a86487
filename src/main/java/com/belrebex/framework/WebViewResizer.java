/*
 * Resizes the offscreen web view in the same steps ActivityAction code 0 uses for its initial 100
 * by 100 size: layout params, the view's own width and height fields, and a direct layout at the
 * origin. It does nothing when there is no view.
 */
package com.belrebex.framework;

import android.view.ViewGroup;

public final class WebViewResizer implements Runnable {
    public final FeralGameActivity activity;
    public final int width;
    public final int height;

    public WebViewResizer(FeralGameActivity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        FeralOffscreenWebView feralOffscreenWebView = this.activity.offscreenWebView;

        if (feralOffscreenWebView != null) {
            ViewGroup.LayoutParams layoutParams = feralOffscreenWebView.getLayoutParams();

            if (layoutParams != null) {
                layoutParams.width = this.width;
                layoutParams.height = this.height;
            } else {
                layoutParams = new ViewGroup.LayoutParams(this.width, this.height);
            }

            feralOffscreenWebView.setLayoutParams(layoutParams);
            feralOffscreenWebView.width = this.width;
            feralOffscreenWebView.height = this.height;
            // The view is laid out by hand at the origin; for example, 640 by 360 gives the box
            // from (0,0) to (640,360).
            feralOffscreenWebView.layout(0, 0, this.width, this.height);
        }
    }
}
