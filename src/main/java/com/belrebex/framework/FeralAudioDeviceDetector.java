/*
 * Tracks whether a wired headset or a Bluetooth audio device is connected by listening for
 * broadcasts, and reports changes to the attached activity. onReceive updates the three state
 * flags from each broadcast. It calls notifyAudioChange only when the wired plug state or the
 * Bluetooth connection state actually flips. The activity receives one combined flag (wired or
 * Bluetooth) plus whether the wired headset has a microphone. With no activity set, changes are
 * still recorded but not reported.
 */
package com.belrebex.framework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ObfuscatedStrings;

public class FeralAudioDeviceDetector extends BroadcastReceiver
{
	public FeralGameActivity primaryActivity;

	public FeralGameActivity activity;

	public BluetoothProfile profile;

	public boolean headsetPlugged;
	public boolean headsetWithMic;
	public boolean bluetoothConnected;

	public final void notifyAudioChange() {
		if (this.activity != null) {
			boolean isExternalAudioDevice = this.headsetPlugged || this.bluetoothConnected;
			activity.notifyAudioChanges(isExternalAudioDevice, this.headsetWithMic);
		}
	}
	
	@Override public final void onReceive(Context context, Intent intent)
	{
		String action =	intent.getAction();

		if (null != action) {
			if (action.equals(ObfuscatedStrings.get(592))) {
				boolean plugged = intent.getIntExtra("state", 0) == 1;
				boolean withMic = intent.getIntExtra(ObfuscatedStrings.get(593), 0) == 1;
				// Compared before the fields are overwritten; a change only in the microphone flag
				// updates headsetWithMic without notifying.
				boolean plugStateChanged = this.headsetPlugged != plugged;
				this.headsetWithMic = ((plugged) && (withMic));
				this.headsetPlugged = plugged;
				if (plugStateChanged) {
					notifyAudioChange();
				}
			} else if ((action.equals(ObfuscatedStrings.get(594))) || (action.equals(ObfuscatedStrings.get(595)))|| (action.equals(ObfuscatedStrings.get(596)))) {
				BluetoothDevice device	= intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
				if (device != null) {
					boolean previouslyConnected	= this.bluetoothConnected;
					// With no profile yet, Bluetooth counts as disconnected.
					this.bluetoothConnected = ((this.profile != null) && (this.profile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED));	
					if( previouslyConnected != this.bluetoothConnected ) {
						notifyAudioChange();
					}
				}
			}
		}
	}
}
