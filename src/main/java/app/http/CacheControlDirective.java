/*
 * Maps a fixed index to the directive name that b() returns. The array constructor always pins the
 * index to 1.
 */
package app.http;

import unnamed.ObfuscatedStrings;

public final class CacheControlDirective extends P0.d_2 implements Q0.a_2 {

    public final int index;

    public CacheControlDirective(int index) {

        this.index = index;

    }

    public CacheControlDirective(String[] strArr) {

        this.index = 1;

        String[] copy = strArr.clone();
    }

    @Override
    public final String b() {

        // Indexes 0, 1, 3 and 4 each pick a string-table entry, and index 2 gives the literal
        // max-age. Any other index falls through to the same entry as index 4.
        switch (index) {

            case 0:
                return ObfuscatedStrings.get(271);

            case 1:
                return ObfuscatedStrings.get(270);
            case 2:
                return "max-age";

            case 3:
                return ObfuscatedStrings.get(269);

            case 4:
                return ObfuscatedStrings.get(268);

        }

        return ObfuscatedStrings.get(268);
    }
}
