/*
 * Listener for a remote file listing that pushes one local pack entry's file to Drive. The local
 * file's zip comment serves as a type tag. If the listing returned at least one file, the first
 * one is replaced only when its tag differs from the local tag. If the listing failed or was
 * empty, a new file is created in the folder under the entry's request name. Both uploads are
 * submitted to the store's executor.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;

import java.io.File;
import java.util.ArrayList;

import drive.CloudNode;
import drive.CloudFile;
import drive.UploadFileTask;
import drive.ReplaceFileTask;

public final class DriveSaveUploader implements OnCompleteListener
{
    public final PackManager sync;
    public final CloudNode folder;
    public final String key;
    public final PackEntry entry;

    public DriveSaveUploader(PackManager sync, PackEntry entry, CloudNode folder, String key) {
        this.sync   = sync;
        this.entry  = entry;
        this.folder = folder;
        this.key    = key;
    }
    @Override
    public void onComplete(final Task task) {
        final ArrayList<CloudFile> remoteFiles = task.isSuccessful() ? (ArrayList<CloudFile>) task.getResult() : null;

        final File localFile = new File(sync.activity.getFilesDir(), entry.internalPath);
        final String localType = Utilities.Files.readZipComment(localFile);
        if (task.isSuccessful() && remoteFiles != null && remoteFiles.size() > 0) {
            String remoteType = remoteFiles.get(0).type;
            // If the local archive was written by zipFiles, its tag is the content digest plus
            // owner, so equal tags mean the remote copy already matches and no upload happens.
            if (remoteType == null || remoteType.compareTo(localType) != 0) {
                // The cached remote record is updated before buildMetadata, so the replacement
                // carries the new tag.
                remoteFiles.get(0).type = localType;
                final CloudFile cloudFile = remoteFiles.get(0);
                final FileSource localSource = new FileSource(this, 0);
                final com.google.api.services.drive.model.File metadata = cloudFile.buildMetadata(true);
                final FileContent mediaContent = new FileContent(null, localSource.getFile());
                Tasks.call(cloudFile.store.executor, new ReplaceFileTask(cloudFile, metadata, mediaContent));
            }
        }
        else {
            String name = entry.request.name;
            // A failed listing also reaches this branch, so a lookup error leads to a fresh upload
            // rather than a replace.
            final CloudFile cloudFile = sync.store.createRequest(folder, name, localType, key);
            final FileSource localSource = new FileSource(this, 1);
            final com.google.api.services.drive.model.File metadata = cloudFile.buildMetadata(true);
            final FileContent mediaContent = new FileContent(null, localSource.getFile());
            Tasks.call(cloudFile.store.executor, new UploadFileTask(cloudFile, metadata, mediaContent));
        }
    }
}
