/*
 * Answers the data-file dialogs built by ActivityDialogTask, and both variants return false.
 * Variant 0 follows the unreadable-files dialog: whatever the command, it requests permission 1
 * and, if that call returns true, verifies the data files again. Variant 1 follows the
 * missing-files dialog and, only for command 1 when permission 2 is granted, starts a license
 * check through the activity's Google Play helper.
 */
package com.belrebex.framework;

import com.belrebex.framework.downloader.GoogleDownloaderService;
import com.belrebex.framework.fragments.DialogCommandListener;
import com.belrebex.framework.fragments.FeralCommonDialog;

import expansion.ExpansionDownloader;

import unnamed.ObfuscatedStrings;

public final class DialogResultHandler implements DialogCommandListener {
    public final ActivityDialogTask enclosing;
    public final int variant;

    public DialogResultHandler(ActivityDialogTask enclosing, int variant) {
        this.variant = variant;
        this.enclosing = enclosing;
    }

    @Override
    public final boolean onDialogCommand(FeralCommonDialog dlg, int cmd, int data, Object[] extra) {
        ActivityDialogTask parent = this.enclosing;
        switch (this.variant) {
            case 0:
                if (parent.activity.requestPermission(1, ObfuscatedStrings.decrypt(644), ObfuscatedStrings.decrypt(645))) {
                    parent.activity.verifyDataFilesAgain();
                }

                return false;
            default:
                if (cmd == 1 && parent.activity.requestPermission(2, ObfuscatedStrings.decrypt(643), ObfuscatedStrings.decrypt(642))) {
                    FeralGooglePlayServices g = parent.activity.googlePlay;
                    FeralGameActivity ctx = g.appContext;
                    GoogleDownloaderService.publicKey = "YOUR_LICENSE_PUBLIC_KEY";
                    // The ExpansionDownloader is created once, bound to the helper's app context,
                    // and kept in errorCallback so that later answers reuse it.
                    if (g.errorCallback == null) {
                        g.errorCallback = new ExpansionDownloader();
                        g.errorCallback.activity = ctx;
                        g.errorCallback.checkLicense();
                    } else {
                        g.errorCallback.checkLicense();
                    }
                }

                return false;
        }
    }

}
