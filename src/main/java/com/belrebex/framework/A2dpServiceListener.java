/*
 * Keeps a shared FeralAudioDeviceDetector's Bluetooth state in step with the A2DP profile proxy.
 * On connect it stores the proxy on the detector and asks AudioManager whether A2DP audio is on.
 * It calls notifyAudioChange only when that flag flips. On disconnect it clears the proxy and
 * notifies only if Bluetooth had been marked connected.
 */
package com.belrebex.framework;

import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;

import unnamed.ObfuscatedStrings;

public final class A2dpServiceListener implements BluetoothProfile.ServiceListener {
    public final FeralAudioDeviceDetector detector;

    public A2dpServiceListener(FeralAudioDeviceDetector detector) {
        this.detector = detector;
    }

    @Override // BluetoothProfile.ServiceListener
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        detector.profile = proxy;
        AudioManager audioManager = (AudioManager) detector.primaryActivity.getSystemService(ObfuscatedStrings.getString(0x277));
        boolean prevConnectedState = detector.bluetoothConnected;
        boolean connectedState = false;
        // A missing AudioManager counts as not connected, so a failed service lookup does not
        // throw here.
        if ((audioManager != null) && audioManager.isBluetoothA2dpOn()) {
            connectedState = true;
        }
        detector.bluetoothConnected = connectedState;
        if (prevConnectedState != connectedState) {
            detector.notifyAudioChange();
        }
    }

    @Override // BluetoothProfile.ServiceListener
    public final void onServiceDisconnected(int profile) {
        detector.profile = null;
        // Checking the old flag first keeps repeated disconnects from sending duplicate
        // notifications.
        if (detector.bluetoothConnected) {
            detector.bluetoothConnected = false;
            detector.notifyAudioChange();
        }
    }
}
