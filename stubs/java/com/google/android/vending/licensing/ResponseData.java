// Stand-in for the Play licensing library's ResponseData (not served): the fields of a signed
// licence response, "code|nonce|package|versionCode|userId|timestamp[:extra]".
package com.google.android.vending.licensing;

/**
 * Lacks the library's toString, which joins the six main fields with "|"; here Object's toString
 * is used.
 */
public class ResponseData {
  public int responseCode;
  public int nonce;
  public String packageName;
  public String versionCode;
  public String userId;
  public long timestamp;
  public String extra;

  // Throws IllegalArgumentException (or its NumberFormatException) on a malformed response.
  public static ResponseData parse(String responseData) {
    int colon = responseData.indexOf(':');
    String main = colon < 0 ? responseData : responseData.substring(0, colon);
    String[] fields = main.split("\\|", -1);
    if (fields.length < 6) {
      throw new IllegalArgumentException("Wrong number of fields.");
    }
    ResponseData data = new ResponseData();
    data.extra = colon < 0 ? "" : responseData.substring(colon + 1);
    data.responseCode = Integer.parseInt(fields[0]);
    data.nonce = Integer.parseInt(fields[1]);
    data.packageName = fields[2];
    data.versionCode = fields[3];
    data.userId = fields[4];
    data.timestamp = Long.parseLong(fields[5]);
    return data;
  }
}
