// Stand-in for Play billing's Purchase (g) and PurchasesResult (g.a), under the obfuscated names
// the code uses.
package com.android.billingclient.api;

import java.util.List;

public class g {
  // The purchase's JSON and its signature.
  public final String a;
  public final String b;

  public g(String originalJson, String signature) {
    this.a = originalJson;
    this.b = signature;
  }

  public static class a {
    public final List<g> a;
    public final int b;

    public a(int responseCode, List<g> purchases) {
      this.b = responseCode;
      this.a = purchases;
    }
  }
}
