/*
 * Holds one pack request as plain public fields that callers fill in; the two-argument constructor
 * gives the pack and its local copy the same name.
 */
package androidx.emoji2.text;

import com.belrebex.framework.PackSource;

import drive.CloudFile;

/**
 * One pack request: the pack's name, the source folder it belongs to (null for packs outside
 * the sources), the name of the local file or folder, and the remote copy when one was found.
 */
public final class ArchiveSource {
    public String name;
    public PackSource source;
    public String localName;
    public CloudFile remoteFile;

    /**
     * Leaves every field null, for the caller to set one by one.
     */
    public ArchiveSource() {
    }

    /**
     * A pack named after a file of the source folder, which is also the local name.
     */
    public ArchiveSource(String fileName, PackSource source) {
        this.name = fileName;
        this.source = source;
        this.localName = fileName;
    }
}
