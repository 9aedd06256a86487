// Stand-in for the Play licensing library's APKExpansionPolicy (not served): keeps the last
// licence response in obfuscated preferences and the expansion files a licensed response lists
// in its extras (FILE_URLn, FILE_NAMEn, n from 1).
package com.google.android.vending.licensing;

import android.content.Context;

import com.google.android.vending.licensing.util.URIQueryDecoder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APKExpansionPolicy implements Policy {
  private static final String PREFS_FILE = "com.google.android.vending.licensing.APKExpansionPolicy";
  private static final String PREF_LAST_RESPONSE = "lastResponse";

  private final PreferenceObfuscator preferences;
  private int lastResponse;
  private final List<String> urls = new ArrayList<>();
  private final List<String> fileNames = new ArrayList<>();

  public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    preferences = new PreferenceObfuscator(context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE), obfuscator);
    lastResponse = Integer.parseInt(preferences.getString(PREF_LAST_RESPONSE, Integer.toString(RETRY)));
  }

  // Forgets the stored response and the listed files.
  public void resetPolicy() {
    setLastResponse(RETRY);
    urls.clear();
    fileNames.clear();
    preferences.commit();
  }

  @Override
  public void processServerResponse(int response, ResponseData rawData) {
    if (response == LICENSED && rawData != null) {
      Map<String, String> extras = new HashMap<>();
      try {
        URIQueryDecoder.DecodeQuery(new URI("?" + rawData.extra), extras);
      } catch (URISyntaxException e) {
        // a malformed extra lists no files
      }
      urls.clear();
      fileNames.clear();
      for (int i = 1; extras.containsKey("FILE_URL" + i); i++) {
        urls.add(extras.get("FILE_URL" + i));
        fileNames.add(extras.get("FILE_NAME" + i));
      }
    }
    setLastResponse(response);
    preferences.commit();
  }

  @Override
  public boolean allowAccess() {
    // Only the stored response decides here; the licensing library's policy also honours the
    // response's validity timestamp and, after RETRY, grants access within a retry period and
    // count, none of which this stub keeps.
    return lastResponse == LICENSED;
  }

  public int getExpansionURLCount() {
    return urls.size();
  }

  public String getExpansionURL(int index) {
    return index < urls.size() ? urls.get(index) : null;
  }

  public String getExpansionFileName(int index) {
    return index < fileNames.size() ? fileNames.get(index) : null;
  }

  private void setLastResponse(int response) {
    lastResponse = response;
    preferences.putString(PREF_LAST_RESPONSE, Integer.toString(response));
  }
}
