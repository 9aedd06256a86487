// Stand-in for Play billing's BillingClientImpl, under the obfuscated name the code uses. It
// answers unpaid: a purchase flow ends user-cancelled (1) and a query lists no purchases, unless
// a test has recorded a purchase through recordPurchase (kept in the app's preferences).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class c extends b {
  private static final String PREFS_FILE = "billing-standin-purchases";

  private final Context context;
  private final h purchasesListener;
  private boolean ready;

  public c(Context context, h purchasesListener) {
    this.context = context;
    this.purchasesListener = purchasesListener;
  }

  // For tests only: records a bought in-app product, as if paid for.
  public static void recordPurchase(Context context, String productId) {
    SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    Set<String> ids = new HashSet<>(preferences.getStringSet("inapp", new HashSet<String>()));
    ids.add(productId);
    preferences.edit().putStringSet("inapp", ids).commit();
  }

  @Override
  public boolean a() {
    return ready;
  }

  // As with the service, setup finishes later, on the main thread.
  @Override
  public void a(final d listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        ready = true;
        listener.a(0);
      }
    });
  }

  // The flow is launched (0); its outcome goes to the purchases listener.
  @Override
  public int a(Activity activity, e params) {
    if (!ready) {
      return -1;
    }
    List<g> bought = purchases(params.a);
    if (bought.isEmpty()) {
      purchasesListener.a(1, null);
    } else {
      purchasesListener.a(0, bought);
    }
    return 0;
  }

  @Override
  public g.a a(String productType) {
    if (!ready) {
      return new g.a(-1, null);
    }
    return new g.a(0, "inapp".equals(productType) ? purchases(null) : new ArrayList<g>());
  }

  // The recorded purchases, all or those of one product.
  private List<g> purchases(String productId) {
    List<g> list = new ArrayList<>();
    Set<String> ids = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getStringSet("inapp", new HashSet<String>());
    for (String id : ids) {
      if (productId == null || productId.equals(id)) {
        list.add(new g("{\"productId\":\"" + id + "\",\"purchaseState\":0}", ""));
      }
    }
    return list;
  }
}
