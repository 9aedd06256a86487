package androidx.emoji2.text;

import com.belrebex.framework.PackSource;

import drive.CloudFile;

/**
 * One pack request: a is the pack's name, b the source folder it belongs to (null for packs
 * outside the sources), c the name of the local file or folder, d the remote copy when one was
 * found.
 */
public final class v_2 {
    public String a;
    public PackSource b;
    public String c;
    public CloudFile d;

    public v_2() {
    }

    /**
     * A pack named after a file of the source folder, which is also the local name.
     */
    public v_2(String fileName, PackSource source) {
        this.a = fileName;
        this.b = source;
        this.c = fileName;
    }
}
