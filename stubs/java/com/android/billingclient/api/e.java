// Stand-in for Play billing's BillingFlowParams (e) and its builder (e.a), under the obfuscated
// names the code uses: a product id, b product type, c old product ids, d replace-proration flag,
// e account id, f VR flow flag.
package com.android.billingclient.api;

import java.util.ArrayList;

public class e {
  public String a;
  public String b;
  public ArrayList<String> c;
  public boolean d;
  public String e;
  public boolean f;

  public static class a {
    public String a;
    public String b;
    public ArrayList<String> c;
    public boolean d;
    public String e;
    public boolean f;

    public a(byte unused) {
    }
  }
}
