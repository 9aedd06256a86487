// Stand-in for the Play licensing library's LicenseChecker (not served). Its licence server
// always refuses: every check is recorded by the policy as NOT_LICENSED and answered dontAllow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
  private final Policy policy;

  // The refusing server signs nothing, so the public key is not needed.
  public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    this.policy = policy;
  }

  /**
   * The library answers allow(LICENSED) when policy.allowAccess() is true; this never asks the
   * policy and calls dontAllow at once, on the caller's thread.
   */
  public synchronized void checkAccess(LicenseCheckerCallback callback) {
    policy.processServerResponse(Policy.NOT_LICENSED, null);
    callback.dontAllow(Policy.NOT_LICENSED);
  }
}
