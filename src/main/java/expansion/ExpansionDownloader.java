/*
 * Starts a licence check for the expansion files, with the activity as context. A fresh
 * APKExpansionPolicy is reset and checked against the service's public key. Its answer goes to a
 * TaggedCallbackHolder tagged 3 that carries this downloader and the policy.
 */
package expansion;

import android.content.Context;
import android.provider.Settings;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.downloader.GoogleDownloaderService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;

import app.ui.support.TaggedCallbackHolder;

import unnamed.ObfuscatedStrings;

public final class ExpansionDownloader extends GoogleDownloaderService
{
    public FeralGameActivity activity;

    public final void checkLicense()
    {
        final Context context = activity;
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), ObfuscatedStrings.getString(275));
        final APKExpansionPolicy policy = new APKExpansionPolicy(context, new AESObfuscator(GoogleDownloaderService.SALT, context.getPackageName(), deviceId));

        // resetPolicy clears data the policy kept from earlier checks, so each check, a retry
        // included, starts fresh.
        policy.resetPolicy();

        new LicenseChecker(context, policy, GoogleDownloaderService.publicKey).checkAccess(new TaggedCallbackHolder(this, 3, policy, false));
    }
}
