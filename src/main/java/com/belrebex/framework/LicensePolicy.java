/*
 * Decides whether access is allowed from the last licensing response, keeping its limits in memory
 * fields and in an obscured preference store that must be set before any response is processed. On
 * a licensed reply, processServerResponse reads VT from the response extras and sets a 28-day
 * retry window with 30 retries. On a not-licensed reply it zeroes all limits. In both cases it
 * updates the retry count, records the response and its time, and commits. allowAccess reads only
 * the in-memory fields.
 */
package com.belrebex.framework;

import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.PreferenceObfuscator;
import com.google.android.vending.licensing.ResponseData;
import com.google.android.vending.licensing.util.URIQueryDecoder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import unnamed.ObfuscatedStrings;

/**
 * The results policy cache.
 */
public final class LicensePolicy implements Policy {
    /**
     * Response codes compared with the int passed to processServerResponse; any other code,
     * including the initial 0, makes allowAccess return false.
     */
    private static final int RETRY = 2584;
    private static final int LICENSED = 21047;
    private static final int NOT_LICENSED = 8119;
    private static final long MILLIS_PER_MINUTE = 60000;
    private static final long TWENTY_EIGHT_DAYS = 2419200000L;
    private static final long TWO_WEEKS = 1209600000L;
    public long validityTimestamp;
    public long retryUntil;
    public long maxRetries;
    public long retryCount;
    public long lastResponseTime;
    public int lastResponse;
    public PreferenceObfuscator preferences;

    @Override
    public final boolean allowAccess() {
        long ts = System.currentTimeMillis();
        // Licensed access lasts up to and including validityTimestamp.
        if (lastResponse == LICENSED) {
            return ts <= validityTimestamp;
        }

        // A retry response allows access only within one minute of it, at most two weeks past
        // retryUntil, and then either before retryUntil or while retryCount is at most maxRetries;
        // for example, with retryUntil passed and 31 retries against a maximum of 30, access is
        // refused.
        return lastResponse == RETRY && ts < lastResponseTime + MILLIS_PER_MINUTE && ts <= TWO_WEEKS + retryUntil && (ts <= retryUntil || retryCount <= maxRetries);
    }

    @Override
    public final void processServerResponse(int response, ResponseData rawData) {
        String mRetryCount;
        if (response != LicensePolicy.RETRY) {
            retryCount = 0;
        } else {
            retryCount++;
        }

        mRetryCount = Long.toString(retryCount);
        preferences.putString(ObfuscatedStrings.get(624), mRetryCount);

        if (response == LICENSED) {
            Map<String, String> extras = new HashMap<String, String>();
            try {
                // Extras are parsed as a URI query; when VT is absent the map returns null, which
                // setValidityTimestamp treats as unparsable.
                URIQueryDecoder.DecodeQuery(new URI("?" + rawData.extra), extras);
            } catch (URISyntaxException e) {
                // No action is necessary.  A URISyntaxException would indicate malformed response data.
            }

            lastResponse = response;
            setValidityTimestamp(extras.get("VT"));
            // Example: a reply at time t allows retries until t plus 2,419,200,000 ms, which is 28
            // days.
            setRetryUntil(Long.valueOf(System.currentTimeMillis() + TWENTY_EIGHT_DAYS).toString());
            setMaxRetries("30");
        } else if (response == NOT_LICENSED) {
            setValidityTimestamp("0");
            setRetryUntil("0");
            setMaxRetries("0");
        }

        lastResponseTime = System.currentTimeMillis();
        lastResponse = response;
        String lastResponseInt = Integer.toString(lastResponse);
        preferences.putString(ObfuscatedStrings.get(625), lastResponseInt);
        preferences.commit();
    }

    /**
     * Unparsable text stores 0 in both the field and the preference, so the stored string always
     * parses.
     */
    public final void setMaxRetries(String value) {
        Long l;
        try {
            l = Long.parseLong(value);
        } catch (NumberFormatException e) {
            value = "0";
            l = 0L;
        }
        maxRetries = l;
        preferences.putString(ObfuscatedStrings.get(621), value);
    }

    public final void setRetryUntil(String value) {
        Long l;
        try {
            l = Long.parseLong(value);
        } catch (NumberFormatException e) {
            value = "0";
            l = 0L;
        }

        retryUntil = l;
        preferences.putString(ObfuscatedStrings.get(622), value);
    }

    /**
     * Unparsable input, including null, falls back to one minute from now, and that computed value
     * is what gets stored.
     */
    public final void setValidityTimestamp(String value) {
        Long validity;
        try {
            validity = Long.parseLong(value);
        } catch (NumberFormatException e) {
            validity = Long.valueOf(System.currentTimeMillis() + MILLIS_PER_MINUTE);
            value = Long.toString(validity);
        }

        validityTimestamp = validity;
        preferences.putString(ObfuscatedStrings.get(623), value);
    }
}
