/*
 * Parcels an object as a single strong binder, which is created on the first write and reused for
 * every later write of the same instance.
 */
package app.parcel2;

import parcelable.ParcelCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderParcel implements Parcelable {
	
	public BinderReceiver binder;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The lock keeps two concurrent writes from each creating their own stub.
		synchronized (this) {
			if( binder == null ) {
				binder = new BinderStub(this);
			}
			out.writeStrongBinder(binder.asBinder());
		}
	}

	public static final Creator<BinderParcel> CREATOR = new ParcelCreator(14);

	public void notifyEvent(int eid, Bundle bundle) {
		// default implementation does nothing
	}
}
