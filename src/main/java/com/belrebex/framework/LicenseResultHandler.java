/*
 * Binder listener for one license check. Construction schedules a 10-second timeout task on the
 * checker's background handler, and verifyLicense moves the service's reply onto that same thread
 * as a LicenseResponseTask. The reply and the timeout therefore run in turn on one thread.
 */
package com.belrebex.framework;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.vending.licensing.ILicenseResultListener;

/**
 * Receives the licensing service's result for a single license check.
 */
public final class LicenseResultHandler extends ILicenseResultListener.Stub {
    public final LicenseChecker2 checker;
    public final LicenseCallback check;
    public final Context context;
    public final UiTask timeoutTask;

    public LicenseResultHandler(LicenseChecker2 checker2, LicenseCallback licenseCheck, Context context2) {
        checker = checker2;
        context = context2;
        check = licenseCheck;
        timeoutTask = new UiTask(this, 6);
        checker.handler.postDelayed(timeoutTask, 10000L);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Transaction code 1 is passed to the activity with its raw parcel; rewinding to position
        // 0 lets the stub read the arguments from the start.
        if (code == 1) {
            ((FeralGameActivity) context).reportStartupState(4874L, data);
            data.setDataPosition(0);
        }

        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public final void verifyLicense(int responseCode, String signedData, String signature) {
        checker.handler.post(new LicenseResponseTask(this, responseCode, signedData, signature));
    }
}
