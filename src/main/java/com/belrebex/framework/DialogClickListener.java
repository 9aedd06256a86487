/*
 * Handles button clicks for dialogs posted through androidx.emoji2.text.h_2 objects whose c field
 * holds a LicenseCallback2. Each which code acts on that callback's activity: codes 0 and 2 finish
 * it, code 1 opens the store page and then finishes, code 3 restarts the app, and any other code
 * reports startup state 3 and then finishes.
 */
package com.belrebex.framework;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import unnamed.ObfuscatedStrings;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final androidx.emoji2.text.h_2 owner;

    public DialogClickListener(androidx.emoji2.text.h_2 h_, int i) {
        super();
        this.which = i;
        this.owner = h_;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.which) {
            case 0:
                ((LicenseCallback2) this.owner.c).activity.finish();
                break;

            case 1: {
                androidx.emoji2.text.h_2 owner = this.owner;
                // The store link is built from the activity's own package name and opened with the
                // intent action string at index 646.
                String uri = "market://details?id=" + ((LicenseCallback2) owner.c).activity.getPackageName();
                ((LicenseCallback2) owner.c).activity.startActivity(new Intent(ObfuscatedStrings.get(646), Uri.parse((uri))));
                ((LicenseCallback2) owner.c).activity.finish();
                break;
            }

            case 2:
                ((LicenseCallback2) this.owner.c).activity.finish();
                break;

            case 3: {
                ((LicenseCallback2) this.owner.c).activity.restartApp();
                break;
            }

            default: {
                androidx.emoji2.text.h_2 owner = this.owner;
                // The state is reported before finish, so it goes out while the activity still
                // exists.
                FeralGameActivity.reportStartupState(3L, null);
                ((LicenseCallback2) owner.c).activity.finish();
                break;
            }
        }
    }
}
