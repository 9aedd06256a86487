/*
 * Handles the listing of one pack source's cloud folder. Each file name is handled once: a later
 * file with a name already seen is deleted remotely, and each new name becomes a PackEntry through
 * the manager's addEntry. A download is queued on the shared pending list when the local pack is
 * absent, when the remote file has no type value, or when the local zip comment differs from that
 * value. A failed task or a null result changes nothing.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import drive.CloudFile;

import java.io.File;
import java.util.ArrayList;

public final class PackListenerDedup implements OnCompleteListener<ArrayList<CloudFile>> {
    public final PackManager manager;
    public final PackSource source;
    public final ArrayList pending;

    public PackListenerDedup(PackManager mgr, PackSource src, ArrayList pending) {
        this.manager = mgr;
        this.source = src;
        this.pending = pending;
    }

    @Override
    public final void onComplete(Task<ArrayList<CloudFile>> task) {
        ArrayList<CloudFile> files = task.isSuccessful() ? task.getResult() : null;
        if (task.isSuccessful() && files != null) {
            ArrayList processed = new ArrayList();

            for (int i = 0; i < files.size(); ++i) {
                CloudFile current = files.get(i);
                // processed holds names, so the first file with a given name wins and the result
                // order decides which copy survives.
                if (processed.contains(current.name)) {
                    current.delete();
                    continue;
                }

                processed.add(current.name);
                String fname = current.name;
                androidx.emoji2.text.ArchiveSource wrapper = new androidx.emoji2.text.ArchiveSource();
                wrapper.name = fname;
                wrapper.source = source;
                wrapper.localName = fname;
                wrapper.remoteFile = current;

                PackEntry entry = manager.addEntry(wrapper);
                String modDate = current.type;

                File savePath = new File(manager.activity.getFilesDir(), entry.internalPath);
                // The remote type field is compared with the local pack's zip comment, so a pack
                // whose comment already matches is not downloaded again.
                if (!savePath.exists() || modDate == null
                        || Utilities.Files.readZipComment(savePath).compareTo(modDate) != 0) {
                    pending.add(entry.request.remoteFile.download(new ConditionalSaveHandler(manager, entry)));
                }
            }
        }
    }
}
