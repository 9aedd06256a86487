/*
 * Immutable record for one pack: its path under the app files directory, its external extraction
 * path, whether extraction targets that path itself rather than its parent, and the request it
 * came from.
 */
package com.belrebex.framework;

import java.io.FileFilter;

public final class PackEntry {
    public final String internalPath;
    public final String externalPath;
    public final boolean wholeTarget;
    public final androidx.emoji2.text.ArchiveSource request;

    public PackEntry(String intp, String extp, boolean whole, FileFilter filter, androidx.emoji2.text.ArchiveSource req) {
        internalPath = intp;
        externalPath = extp;
        wholeTarget = whole;
        request = req;
    }
}
