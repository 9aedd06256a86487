/*
 * Receives license results: allow advances startup once, and applicationError turns errors into
 * dontAllow. dontAllow posts an androidx.emoji2.text.h_2 with code 0 or 1 to the UI thread. Every
 * path does nothing once the activity is finishing.
 */
package com.belrebex.framework;

import com.google.android.vending.licensing.LicenseCheckerCallback;

public final class LicenseCallback2 implements LicenseCheckerCallback {
    public final FeralGameActivity activity;
    /**
     * Set on the first allow so later allow calls do not advance startup again.
     */
    public boolean licensed;

    public LicenseCallback2(FeralGameActivity activity) {
        this.activity = activity;
        this.licensed = false;
    }

    @Override
    public final void allow(int response) {
        synchronized (FeralGameActivity.dialogLock) {
            if (!this.activity.isFinishing() && !licensed) {
                this.licensed = true;
                this.activity.advanceStartup();
            }
        }
    }

    @Override
    public final void applicationError(int response) {
        if (!this.activity.isFinishing()) {
            // Example: response 3 becomes dontAllow(8119), which takes the code 1 branch; any
            // other response becomes dontAllow(2584), which takes code 0.
            if (response == 3) {
                this.dontAllow(8119);
            } else {
                this.dontAllow(2584);
            }
        }
    }

    @Override
    public final void dontAllow(int response) {
        FeralGameActivity activity1 = this.activity;
        if (activity1.isFinishing()) {
            return;
        }

        if (response == 2584) {
            activity1.runOnUiThread(new androidx.emoji2.text.h_2(this, 0, 1));
        } else {
            activity1.runOnUiThread(new androidx.emoji2.text.h_2(this, 1, 1));
        }
    }
}
