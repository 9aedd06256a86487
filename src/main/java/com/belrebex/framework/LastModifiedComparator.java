/*
 * Orders File objects by modification time, oldest first, for sorting file lists.
 */
package com.belrebex.framework;

import java.io.File;
import java.util.Comparator;

public final class LastModifiedComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        File fileA = (File) a;
        File fileB = (File) b;

        // Sort by least recently modified first.
        long result = fileA.lastModified() - fileB.lastModified();
        // The long difference is reduced to its sign, because casting it to int could overflow and
        // flip the order.
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
