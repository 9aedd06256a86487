/*
 * Handles the search for one existing entry by name. On a successful, non-empty result it attaches
 * the first match to the entry's request. It queues a download on the shared pending list when the
 * local pack is missing, the match has no type value, or the zip comment differs from it. It then
 * deletes every further match remotely.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import drive.CloudFile;

import java.io.File;
import java.util.ArrayList;

public final class PackListenerFirst implements OnCompleteListener<ArrayList<CloudFile>> {
    public final PackManager manager;
    public final PackEntry entry;
    public final ArrayList pending;

    public PackListenerFirst(PackManager mgr, PackEntry e, ArrayList pending) {
        this.manager = mgr;
        this.entry = e;
        this.pending = pending;
    }

    @Override
    public final void onComplete(Task<ArrayList<CloudFile>> task) {
        ArrayList<CloudFile> files = task.isSuccessful() ? task.getResult() : null;
        if (task.isSuccessful() && files != null && files.size() > 0) {
            CloudFile first = files.get(0);
            String modDate = first.type;
            // The first match is stored on the request before the check, so the download below
            // reads it from there.
            entry.request.remoteFile = first;

            File packFile = new File(manager.activity.getFilesDir(), entry.internalPath);
            if (!packFile.exists() || modDate == null
                    || Utilities.Files.readZipComment(packFile).compareTo(modDate) != 0) {
                pending.add(entry.request.remoteFile.download(new ConditionalSaveHandler(manager, entry)));
            }

            // Only the first match is kept; the remaining duplicates are removed.
            if (files.size() > 1) {
                for (int i = 1; i < files.size(); i++) {
                    files.get(i).delete();
                }
            }
        }
    }
}
