/*
 * Asks the client in services.billingClient for "inapp" items and passes a non-empty list to
 * processPurchases as a query result, reading billingClient with no null check.
 */
package com.belrebex.framework;

import com.android.billingclient.api.g;

import java.util.List;

final class PurchaseQueryRunnable implements Runnable {
  PurchaseQueryRunnable(FeralGoogleBillingServices services) {
    this.services = services;
  }

  @Override
  public final void run() {
    g.a price = services.billingClient.a("inapp");
    List<g> purchaseList = price.a;
    int i = price.b;
    // A nonzero code or an empty list ends the run with no call to native code.
    if (i == 0) {
      if (purchaseList.size() > 0) {
        FeralGoogleBillingServices.processPurchases(0, purchaseList, true);
      }
    }
  }

  final FeralGoogleBillingServices services;
}
