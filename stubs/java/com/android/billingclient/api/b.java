// Stand-in for Play billing's BillingClient (b) and its builder (b.a), under the obfuscated names
// the code uses: a() isReady, a(d) startConnection, a(Activity, e) launchBillingFlow,
// a(String) queryPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public abstract class b {
  public abstract boolean a();

  public abstract void a(d listener);

  public abstract int a(Activity activity, e params);

  public abstract g.a a(String productType);

  public static final class a {
    public Context a;
    public h b;

    public a(Context context, byte unused) {
      this.a = context;
    }
  }
}
