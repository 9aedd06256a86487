// Stand-in for the Play licensing library's Policy (not served), with the response codes this
// build's code uses.
package com.google.android.vending.licensing;

public interface Policy {
  /**
   * The library's Policy gives these three codes other values.
   */
  int LICENSED = 21047;
  int NOT_LICENSED = 8119;
  int RETRY = 2584;

  void processServerResponse(int response, ResponseData rawData);

  boolean allowAccess();
}
