/*
 * Keeps a list of connected joystick-class input devices and reports each addition and removal to
 * native code. The listener callbacks and syncDevices all hold the shared static LOCK, so the list
 * and the native notifications stay in step. setTrackingEnable hands off to a UI-thread task that
 * registers or unregisters this listener. When registering, that task calls syncDevices to
 * reconcile the list with the devices present at that moment.
 */
package com.belrebex.framework;

import android.hardware.input.InputManager;
import android.view.InputDevice;

import androidx.annotation.Keep;

import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;
import java.util.Iterator;

@KeepName class FeralGameControllerDetector implements InputManager.InputDeviceListener
{
	public boolean trackingEnabled;

	public InputManager inputManager;

	public FeralGameActivity activity;

	public static final Object LOCK = new Object();
	/**
	 * Holds boxed device ids; contains and indexOf compare them by Integer value.
	 */
	public ArrayList connectedDeviceIds;
	public boolean ready;

	public FeralGameControllerDetector()
	{
	}

	private static native void nativeInputDeviceAdded(int deviceId, String deviceName, int vendorId,
			int productId);

	private static native void nativeInputDeviceRemoved(int deviceId);

	@Override
	public final void onInputDeviceAdded(int deviceId)
	{
		synchronized (LOCK) {
			// A repeated add callback for an id already in the list is ignored.
			if (!this.connectedDeviceIds.contains(deviceId)) {

				InputDevice device = this.inputManager.getInputDevice(deviceId);
				// only joystick sources count as controllers
				if ((device != null) && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)) {
					this.connectedDeviceIds.add(deviceId);
					nativeInputDeviceAdded(deviceId, device.getName(), device.getVendorId(), device.getProductId());
				}
			}
		}
	}

	@Override public final void onInputDeviceChanged(int deviceId) {
	}

	@Override public final void onInputDeviceRemoved(int deviceId)
	{
		synchronized (LOCK) {
			int i = this.connectedDeviceIds.indexOf(deviceId);
			if (i >= 0) {
				nativeInputDeviceRemoved(deviceId);
				// i is an int, so this removes by position, not by value.
				this.connectedDeviceIds.remove(i);
				return;
			}
		}
	}

	@Keep public void setTrackingEnable(boolean trackingEnable)
	{
		this.trackingEnabled = trackingEnable;
		this.activity.runOnUiThread(new UiTask(this, 0 ));
	}

	public static void syncDevices(FeralGameControllerDetector instance)
	{
		synchronized (LOCK)
		{
			int[] deviceIds = instance.inputManager.getInputDeviceIds();
			ArrayList source = new ArrayList(instance.connectedDeviceIds);
			// The list is rebuilt: known ids still present are kept, new ids go through
			// onInputDeviceAdded, and whatever stays in source is treated as removed.
			instance.connectedDeviceIds.clear();
			int id = 0;
			for(int deviceId : deviceIds)
			{
				int j = source.indexOf(deviceId);
				if(j < 0)
				{
					// Re-entering LOCK inside onInputDeviceAdded works because Java monitors are
					// reentrant.
					instance.onInputDeviceAdded(deviceId);
				}
				else
				{
					// mark as still present
					source.set(j, -1);
					instance.connectedDeviceIds.add(deviceId);
				}
			}
			for (Iterator iterator = source.iterator(); iterator.hasNext(); ) {
				id = ((Integer)iterator.next()).intValue();
				// Ids set to -1 were still present; each remaining non-negative id belongs to a
				// device that is gone and is reported as removed.
				if (id >=  0) {
					nativeInputDeviceRemoved(id);
				}
			}
		}
	}
}
