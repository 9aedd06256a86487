/*
 * Tests that input-device, audio, battery, system-UI, dialog-focus and overlay events reach the
 * activity and are passed on as engine calls, read back from EngineLog. Each test installs a
 * shadow A2DP proxy before starting MainActivity, so the activity's Bluetooth lookup gets that
 * instance. Devices are added to the shadow InputManager, and their changes are delivered through
 * report using the handler messages InputManager itself posts. told cuts the log since a mark down
 * to one engine call, and resetDialogs clears static dialog state after each test.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.resetDialogs;
import static com.belrebex.TestHost.startedController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.View;

import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ObfuscatedStrings;

/**
 * The watchers the activity registers, fed with devices and broadcasts made as the host
 * makes them. The audio filter holds the hidden actions ("+592"...), which no system broadcast
 * matches, so the tests send those actions (and the hidden mic extra) as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWatchersTest {
  /**
   * Made without running its constructor; each test sets device states on its shadow.
   */
  private final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
  private final BluetoothDevice speaker = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private InputManager inputManager;

  @Before
  public void createBehindLicenceCheck() {
    // Must come before the activity starts, because the proxy is connected during creation.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    controller = startedController(MainActivity.class);
    activity = controller.get();
    inputManager = activity.getSystemService(InputManager.class);
  }

  @After
  public void resetStatics() {
    resetDialogs();
  }

  private static List<String> told(int mark, String call) {
    List<String> lines = new ArrayList<>();
    for (String line : EngineLog.since(mark)) {
      if (line.startsWith("engine: " + call)) {
        // Drops the 8-character "engine: " prefix.
        lines.add(line.substring(8));
      }
    }
    return lines;
  }

  private InputDevice plugIn(int id, int sources) {
    // Vendor 0x45e and product 0x2ea show up in the engine lines in decimal, as 1118 and 746.
    InputDevice device = new InputDevice.Builder().setId(id).setName("Pad" + id).setSources(sources)
        .setVendorId(0x45e).setProductId(0x2ea).build();
    shadowOf(inputManager).addInputDevice(device);
    return device;
  }

  /** InputManager's delivery: a message (1 added, 2 removed) to each registered listener's handler. */
  private static int report(int what, int deviceId) {
    // Reads the registered listeners' handlers from the private field. The returned count lets
    // tests check whether the activity's listener is still registered.
    ArrayList<Handler> delegates = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
    for (Handler delegate : delegates) {
      delegate.obtainMessage(what, deviceId, 0).sendToTarget();
    }
    idle();
    return delegates.size();
  }

  @Test
  public void controllersTrackedWhileEnabledReachTheEngine() {
    plugIn(7, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
    // A keyboard only, so it is never reported as a controller.
    plugIn(8, InputDevice.SOURCE_KEYBOARD);
    int m = EngineLog.mark();
    // Enabling tracking reports the devices already present, and only gamepad or joystick ones, so
    // 7 but not 8.
    activity.controllerDetector.setTrackingEnable(true);
    idle();
    assertEquals(List.of("nativeInputDeviceAdded 7 Pad7 1118 746"), told(m, "nativeInputDevice"));
    plugIn(9, InputDevice.SOURCE_JOYSTICK);
    assertEquals(1, report(1, 9));
    shadowOf(inputManager).removeInputDevice(7);
    report(2, 7);
    assertEquals(List.of("nativeInputDeviceAdded 7 Pad7 1118 746", "nativeInputDeviceAdded 9 Pad9 1118 746",
        "nativeInputDeviceRemoved 7"), told(m, "nativeInputDevice"));
    controller.pause().stop().destroy();
    // After destroy no listener is left, so the activity unregistered on the way down.
    assertEquals(0, report(1, 9));
  }

  @Test
  public void repeatedAddsAndUntrackedRemovalsTellTheEngineNothing() {
    plugIn(7, InputDevice.SOURCE_JOYSTICK);
    activity.controllerDetector.setTrackingEnable(true);
    idle();
    int m = EngineLog.mark();
    // 7 is already tracked, so adding it again is silent; 42 was never tracked, and the second
    // removal of 7 finds nothing left.
    report(1, 7);
    report(2, 42);
    report(2, 7);
    report(2, 7);
    assertEquals(List.of("nativeInputDeviceRemoved 7"), told(m, "nativeInputDevice"));
  }

  @Test
  public void reRegisteringSyncsDevicesThatCameOrWent() {
    plugIn(7, InputDevice.SOURCE_JOYSTICK);
    plugIn(9, InputDevice.SOURCE_JOYSTICK);
    activity.controllerDetector.setTrackingEnable(true);
    idle();
    // While tracking is off no listener is registered, so the removal of 9 and the arrival of 11
    // are missed (report returns 0).
    activity.controllerDetector.setTrackingEnable(false);
    idle();
    shadowOf(inputManager).removeInputDevice(9);
    plugIn(11, InputDevice.SOURCE_JOYSTICK);
    assertEquals(0, report(1, 11));
    int m = EngineLog.mark();
    // Re-enabling compares present devices against the tracked ones and reports the difference:
    // additions first, then removals. 7 and 11 remain, in that order.
    activity.controllerDetector.setTrackingEnable(true);
    idle();
    assertEquals(List.of("nativeInputDeviceAdded 11 Pad11 1118 746", "nativeInputDeviceRemoved 9"), told(m, "nativeInputDevice"));
    assertEquals(List.of(7, 11), activity.controllerDetector.connectedDeviceIds);
  }

  @Test
  public void bluetoothAudioReachesTheEngineUntilTheProxyCloses() {
    // The proxy connects at creation; the audio service is looked up under a hidden name and not
    // found, so A2DP counts as off until a device broadcast.
    assertSame(a2dp, activity.audioDetector.profile);
    shadowOf(a2dp).addDevice(speaker, BluetoothProfile.STATE_CONNECTED);
    int m = EngineLog.mark();
    // Stored action 595 with the connected speaker turns A2DP on (first field 1). Closing the
    // proxy on destroy reports it off again.
    activity.sendBroadcast(new Intent(ObfuscatedStrings.get(595)).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
    idle();
    controller.pause().stop().destroy();
    assertEquals(List.of("nativeNotifyAudioChanges 1 0", "nativeNotifyAudioChanges 0 0"), told(m, "nativeNotifyAudioChanges"));
  }

  @Test
  public void onlyRealAudioChangesNotify() {
    int m = EngineLog.mark();
    // Stored action 592 with state 1 is a plug-in; the identical second broadcast changes nothing
    // and adds no line.
    Intent plug = new Intent(ObfuscatedStrings.get(592)).putExtra("state", 1);
    activity.sendBroadcast(plug);
    activity.sendBroadcast(plug);
    // A mic-only change is kept for the next notice; the mic never counts while unplugged.
    activity.sendBroadcast(new Intent(plug).putExtra(ObfuscatedStrings.get(593), 1));
    // Seven broadcasts in this test yield only three notices; ones that leave the state unchanged
    // add none.
    shadowOf(a2dp).addDevice(speaker, BluetoothProfile.STATE_DISCONNECTED);
    activity.sendBroadcast(new Intent(ObfuscatedStrings.get(594)).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
    activity.sendBroadcast(new Intent(ObfuscatedStrings.get(596)));
    idle();
    shadowOf(a2dp).addDevice(speaker, BluetoothProfile.STATE_CONNECTED);
    activity.sendBroadcast(new Intent(ObfuscatedStrings.get(596)).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
    // An unplug that carries the mic extra: the mic still does not count, since the headset is
    // out.
    activity.sendBroadcast(new Intent(ObfuscatedStrings.get(592)).putExtra("state", 0).putExtra(ObfuscatedStrings.get(593), 1));
    idle();
    assertEquals(List.of("nativeNotifyAudioChanges 1 0", "nativeNotifyAudioChanges 1 1", "nativeNotifyAudioChanges 1 0"),
        told(m, "nativeNotifyAudioChanges"));
  }

  @Test
  public void batteryImmersiveModeDialogFocusAndOverlayReachActivityAndEngine() {
    activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
    // Two sticky battery broadcasts; the activity keeps the latest intent, level 41.
    activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 41));
    idle();
    assertEquals(41, activity.batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));

    View decor = activity.getWindow().getDecorView();
    // The hide that the start's own visibility report scheduled runs first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // 3846 is the visibility the activity's own hide applies.
    assertEquals(3846, decor.getSystemUiVisibility());
    int m = EngineLog.mark();
    // The user swipes the bars in: the window reports the new visibility to the decor view.
    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
    // Still visible 1 ms before two seconds have passed, and hidden again at exactly two seconds;
    // the engine was told of the visible state (0) in between.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
    assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(3846, decor.getSystemUiVisibility());
    assertTrue(EngineLog.told(m, "nativeSystemUiVisibility 0"));

    activity.showCloudSyncUnavailable();
    activity.overlay.animateOpen(true);
    idle();
    // Opening a notice dialog and the overlay each reach the engine exactly once.
    assertEquals(List.of("nativeDialogFocus 1"), told(m, "nativeDialogFocus"));
    assertEquals(List.of("nativeSetOverlayUpdated 1"), told(m, "nativeSetOverlayUpdated"));
  }
}
