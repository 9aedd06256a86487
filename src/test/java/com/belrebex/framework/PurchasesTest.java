/*
 * Tests how purchase requests and queries reach the engine as nativeProcessPurchaseItems lines,
 * which purchaseLines collects after a mark with the prefix cut off. Requests made before the
 * billing client connects wait for it and share one client. Results arrive only after idle runs
 * the queued work.
 */
package com.belrebex.framework;

import static com.belrebex.TestHost.idle;
import static com.belrebex.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.g;
import com.belrebex.EngineLog;
import com.belrebex.romebi.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
  /**
   * A fresh activity for each test, with its billing services used directly.
   */
  private MainActivity activity;
  private FeralGoogleBillingServices billing;

  // The activity started behind the licence step, which refuses the placeholder key.
  @Before
  public void createActivity() {
    activity = started();
    billing = activity.billingServices;
  }

  private static List<String> purchaseLines(int mark) {
    List<String> lines = new ArrayList<>();
    for (String line : EngineLog.since(mark)) {
      if (line.startsWith("engine: nativeProcessPurchaseItems")) {
        // Keeps only the three fields after the prefix, such as "0 -1 0".
        lines.add(line.substring("engine: nativeProcessPurchaseItems ".length()));
      }
    }
    return lines;
  }

  @Test
  public void purchaseRequestGetsTheUnpaidAnswerToTheEngine() {
    int m = EngineLog.mark();
    billing.requestPurchase("legion");
    idle();
    // Not bought: the flow ends cancelled (1), reported as a failure with no list.
    assertEquals(Collections.singletonList("0 -1 0"), purchaseLines(m));
  }

  @Test
  public void requestsWaitForOneConnectionCollapsePerProductAndRetryAfterDisconnect() {
    int m = EngineLog.mark();
    billing.requestPurchase("legion");
    b client = billing.billingClient;
    // A repeat for the same product before connecting joins the first request, so three requests
    // give two lines.
    billing.requestPurchase("legion");
    billing.requestPurchase("fleet");
    assertSame(client, billing.billingClient);
    // Nothing is reported until the connection completes on idle.
    assertTrue(purchaseLines(m).isEmpty());
    idle();
    assertEquals(2, purchaseLines(m).size());

    billing.a();
    billing.requestPurchase("fleet");
    // After billing.a(), a new request builds a new client instead of reusing the first.
    assertNotSame(client, billing.billingClient);
    idle();
    assertEquals(3, purchaseLines(m).size());
  }

  @Test
  public void codesZeroAndSevenAreSuccess() {
    c.recordPurchase(activity, "legion");
    int m = EngineLog.mark();
    billing.requestPurchase("legion");
    idle();
    // The JSON names legion as its productId; the second argument is empty.
    List<g> owned = Collections.singletonList(new g("{\"productId\":\"legion\"}", ""));
    billing.a(7, owned);
    billing.a(6, owned);
    // The request's line comes first; 7 then gives the same "1 1 0" as a success, while 6 gives "0
    // 1 0".
    assertEquals(List.of("1 1 0", "1 1 0", "0 1 0"), purchaseLines(m));
  }

  @Test
  public void queryReportsOnlyAListOfPurchases() {
    int m = EngineLog.mark();
    activity.queryPurchases();
    idle();
    // A failed query (the client not connected) reports nothing either.
    billing.billingClient = new c(activity, billing);
    new PurchaseQueryRunnable(billing).run();
    assertTrue(purchaseLines(m).isEmpty());

    // After legion is recorded, a query reports a single line, "1 1 1", ending in 1 where every
    // request line here ends in 0.
    c.recordPurchase(activity, "legion");
    billing.a();
    activity.queryPurchases();
    idle();
    assertEquals(Collections.singletonList("1 1 1"), purchaseLines(m));
  }
}
