package com.belrebex.framework;

import java.io.File;

public final class FileSource {
    public final int kind;
    public final DriveSaveUploader owner;

    public FileSource(final DriveSaveUploader owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    /**
     * Both kinds resolve to the same path, entry.internalPath under the app files directory.
     * Kind 0 is used for updates and kind 1 for creates.
     */
    public final File getFile() {
        switch (kind) {
            case 0: {
                return new File(owner.sync.activity.getFilesDir(), owner.entry.internalPath);
            }
            default: {
                return new File(owner.sync.activity.getFilesDir(), owner.entry.internalPath);
            }
        }
    }
}
