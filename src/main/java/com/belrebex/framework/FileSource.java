package com.belrebex.framework;

import java.io.File;

public final class FileSource {
    public final int kind;
    public final DriveSaveUploader owner;

    public FileSource(final DriveSaveUploader lthis, int lkind) {
        kind = lkind;
        owner = lthis;
    }
    /**
     * Both kinds resolve to the same path, request.internalPath under the app files directory.
     * Kind 0 is used for updates and kind 1 for creates.
     */
    public final File getFile() {
        switch (kind) {
            case 0: {
                DriveSaveUploader lOwner = owner;
                return new File(lOwner.sync.activity.getFilesDir(), lOwner.request.internalPath);
            }
            default: {
                DriveSaveUploader lOwner = owner;
                return new File(lOwner.sync.activity.getFilesDir(), lOwner.request.internalPath);
            }
        }
    }
}
