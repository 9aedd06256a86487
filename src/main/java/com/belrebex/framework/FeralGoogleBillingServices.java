/*
 * Queues named requests until a client connection is ready, then runs them, and passes purchase
 * lists to native code. executeWhenConnected runs a request at once if billingClient exists and
 * its a() returns true. Otherwise it stores the request under its key in pendingRequests and, if
 * no setup is already under way, builds a new c from the activity and this listener, then calls
 * a(this) on it. The a(int) callback clears connecting and, on code 0, runs and empties the queue,
 * while a() drops the client. Purchase lists from a(int, List) and from queries go through
 * processPurchases to nativeProcessPurchaseItems.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.ArrayMap;

import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.d;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;

import java.util.List;

public class FeralGoogleBillingServices implements d, h {
  FeralGoogleBillingServices(Activity activity) {
    this.activity = activity;
    this.connecting = false;
    this.pendingRequests = new ArrayMap<>();
  }

  static void processPurchases(int i, List<g> list, boolean isQuery) {
    // Codes 0 and 7 both count as success: for example, i=7 gives true, while i=1 gives false.
    boolean success = i == 0 || i == 7;
    // A null list is passed on as a null array, not an empty one, so the native side must handle
    // null.
    g[] gVarArr = list != null ? list.toArray(new g[0]) : null;
    String sb = "[BILLING_SERVICES] Processing purchases list: result=" +
        Integer.toString(i) + ", " + (list != null ? Integer.toString(list.size()) : "0")
        + " items listed";
    nativeProcessPurchaseItems(success, gVarArr, isQuery);
  }

  private static native void nativeProcessPurchaseItems(boolean success, g[] gVarArr, boolean isQuery);

  private void runPendingRequests() {
    if (billingClient == null || !billingClient.a()) {
      return;
    }
    // Runs requests in the map's index order, which for ArrayMap need not match the order they
    // were added.
    for (int i = 0; i < this.pendingRequests.size(); i++) {
      Runnable valueAt = this.pendingRequests.valueAt(i);
      if (valueAt != null) {
        valueAt.run();
      }
    }
    // The queue is cleared only after the whole loop, so if one request throws, every entry stays
    // queued.
    this.pendingRequests.clear();
  }

  // Billing service disconnected.
  @Override
  public final void a() {
    // With the client set to null, the next executeWhenConnected call builds a fresh client and
    // connects again.
    this.billingClient = null;
    this.connecting = false;
  }

  // Billing setup finished with the given response code.
  @Override
  public final void a(int i) {
    String sb = "[BILLING_SERVICES] Billing service connection finished with result " +
        Integer.toString(i);
    // Cleared for every result code so a later request can start a new setup; on a nonzero code
    // the queued requests wait for that setup.
    this.connecting = false;
    if (i == 0) {
      runPendingRequests();
    }
  }

  // Purchases updated after a purchase flow.
  @Override
  public final void a(int i, List<g> list) {
    String sb = "[BILLING_SERVICES] Purchase callback received with result " +
        Integer.toString(i);
    processPurchases(i, list, false);
  }

  final void executeWhenConnected(String str, Runnable runnable) {
    if (this.billingClient != null && this.billingClient.a()) {
      runnable.run();
      return;
    }
    // A second request under the same key replaces a queued one, so two calls with one name before
    // connecting run only once.
    this.pendingRequests.put(str, runnable);
    // The flag keeps one setup at a time, while later requests just join the queue.
    if (!this.connecting) {
      this.connecting = true;
      b.a builder = new b.a(this.activity, (byte) 0);
      builder.b = this;
      if (builder.a == null) {
        throw new IllegalArgumentException("Please provide a valid Context.");
      }
      if (builder.b == null) {
        throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
      }
      this.billingClient = new c(builder.a, builder.b);
      this.billingClient.a(this);
    }
  }

  @Keep
  public void requestPurchase(final String name) {
    Runnable runnable = new Runnable() {
      @Override
      public final void run() {
        com.android.billingclient.api.e.a builder = new com.android.billingclient.api.e.a((byte) 0);
        builder.a = name;
        // The item type is always "inapp" here.
        builder.b = "inapp";
        com.android.billingclient.api.e params = new com.android.billingclient.api.e();
        params.a = builder.a;
        params.b = builder.b;
        params.c = builder.c;
        params.d = builder.d;
        params.e = builder.e;
        params.f = builder.f;
        // billingClient is read when the runnable runs, not when it is created, so it sees the
        // client that was connected.
        int result = billingClient.a(activity,  params);
        String sb = "[BILLING_SERVICES] Requesting purchase for '" + name
            + "' result: " + Integer.toString(result);
      }
    };
    // The product name is also the queue key.
    executeWhenConnected(name, runnable);
  }

  private Activity activity;
  private boolean connecting;
  b billingClient;

  private ArrayMap<CharSequence, Runnable> pendingRequests;
}
