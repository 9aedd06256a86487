// Stand-in for the Play licensing library's ILicenseResultListener AIDL interface (not served):
// the licensing service's reply to one check, transaction 1 carrying (int, String, String).
package com.google.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
  void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

  abstract class Stub extends Binder implements ILicenseResultListener {
    private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == FIRST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
        int responseCode = data.readInt();
        String signedData = data.readString();
        String signature = data.readString();
        verifyLicense(responseCode, signedData, signature);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
  }
}
