/*
 * Runs one of several deferred UI updates, chosen by kind, on a fragment that was posted to a
 * view. Kind 0 centres the notch calibration marker. Kind 1 reapplies saved system UI flags. Kind
 * 2 asks a FeralOverlay to show. Kind 3 loads a pending web URL. Any other kind shows a login
 * timeout state. target must be the fragment type that its kind expects, or the cast throws.
 */
package com.belrebex.framework.fragments;

import android.app.Fragment;
import android.view.View;

import com.belrebex.framework.R;

public final class FragmentTask implements Runnable {
    public final int kind;
    public final Fragment target;

    public FragmentTask(Fragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NotchCalibrationDialogFragment notchDialog = (NotchCalibrationDialogFragment) target;
                // Centres the notch; a view 1000 wide gives offset 500.
                notchDialog.offset = notchDialog.calibrationView.getWidth() / 2;
                notchDialog.calibrationView.notchPosition = notchDialog.offset;
                notchDialog.calibrationView.postInvalidate();
                break;
            case 1:
                BaseDialogFragment baseDialog = (BaseDialogFragment) target;
                // Clearing restorePending after the flags are applied lets a later restore be
                // scheduled again.
                baseDialog.decorView.setSystemUiVisibility(baseDialog.systemUiFlags);
                baseDialog.restorePending = false;
                break;
            case 2:
                FeralOverlay.showIfReady((FeralOverlay) target);
                break;
            case 3:
                FeralOverlay_FeralNet feralNet = (FeralOverlay_FeralNet) target;
                // The URL is reloaded only if nothing is loaded or the loaded URL differs from
                // pendingUrl ignoring case, so a repeat run does not reload the same page.
                if (feralNet.webView.getUrl() == null || !feralNet.webView.getUrl().equalsIgnoreCase(feralNet.pendingUrl)) {
                    feralNet.webView.loadUrl(feralNet.pendingUrl);
                }
                break;
            default:
                FeralNetLoginDialog loginDialog = (FeralNetLoginDialog) target;
                // INVISIBLE hides the spinner but keeps its layout space, and the status text is
                // prefixed with "[LOCALISE] ".
                loginDialog.spinner.setVisibility(View.INVISIBLE);
                loginDialog.statusText.setText("[LOCALISE] " + loginDialog.getResources().getString(R.string.feralnet_check_timeout));
                loginDialog.loadingBar.setVisibility(View.VISIBLE);
                break;
        }
    }
}
