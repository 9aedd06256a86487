// Stand-in for Play billing's BillingClientStateListener, under the obfuscated name the code uses.
package com.android.billingclient.api;

public interface d {
  // The billing service disconnected.
  void a();

  // Setup finished with the given response code.
  void a(int responseCode);
}
