// Stand-in for the Play licensing library's NullDeviceLimiter (not served): no limit on devices,
// so a verified licence stays licensed.
package com.google.android.vending.licensing;

/**
 * Unlike the library's class, this implements no DeviceLimiter interface.
 */
public class NullDeviceLimiter {
  public int isDeviceAllowed(String userId) {
    return Policy.LICENSED;
  }
}
