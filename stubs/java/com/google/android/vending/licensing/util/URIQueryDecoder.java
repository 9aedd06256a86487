// Stand-in for the Play licensing library's URIQueryDecoder (not served): decodes a URI's query
// into name/value pairs.
package com.google.android.vending.licensing.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

public final class URIQueryDecoder {
  private URIQueryDecoder() {
  }

  // Pairs that do not decode are skipped.
  public static void DecodeQuery(URI uri, Map<String, String> result) {
    String query = uri.getRawQuery();
    if (query == null) {
      return;
    }
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      try {
        String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
        String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        if (!name.isEmpty()) {
          result.put(name, value);
        }
      } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        // skipped
      }
    }
  }
}
