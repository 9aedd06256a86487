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

/**
 * Handles the lookup of an existing remote copy. The local zip comment serves as the type that
 * shows whether the content changed.
 */
public final class DriveSaveUploader implements OnCompleteListener
{
    public final PackManager sync;
    public final CloudNode folder;
    public final String title;
    public final PackEntry request;

    public DriveSaveUploader(PackManager arg1, PackEntry arg2, CloudNode arg3, String arg4) {
        sync    = arg1;
        request = arg2;
        folder  = arg3;
        title   = arg4;
    }
    @Override
    public void onComplete(final Task task) {
        // A failed lookup is treated like "no remote file" and leads to a create.
        final ArrayList<CloudFile> taskList = task.isSuccessful() ? (ArrayList<CloudFile>) task.getResult() : null;

        PackManager lsync = sync;
        final File localFile = new File(lsync.activity.getFilesDir(), request.internalPath);
        // An unreadable local file yields an empty type string.
        final String localType = Utilities.Files.readZipComment(localFile);
        if (task.isSuccessful() && taskList != null && taskList.size() > 0) {
            String remoteType = taskList.get(0).type;
            // Only the first match is compared. Equal types mean the content is unchanged and
            // nothing is uploaded.
            if (remoteType == null || remoteType.compareTo(localType) != 0) {
                // Set before buildMetadata so the uploaded metadata carries the new type.
                taskList.get(0).type = localType;
                final CloudFile localTask = taskList.get(0);
                final FileSource localSource = new FileSource(this, 0);
                final com.google.api.services.drive.model.File metadata = localTask.buildMetadata(true);
                final FileContent mediaContent = new FileContent(null, localSource.getFile());
                Tasks.call(localTask.store.executor, new ReplaceFileTask(localTask, metadata, mediaContent));
            }
        }
        else {
            String gameId = (String) request.request.a;
            final CloudFile localTask = lsync.store.createRequest(folder, gameId, localType, title);
            final FileSource localSource = new FileSource(this, 1);
            final com.google.api.services.drive.model.File metadata = localTask.buildMetadata(true);
            final FileContent mediaContent = new FileContent(null, localSource.getFile());
            Tasks.call(localTask.store.executor, new UploadFileTask(localTask, metadata, mediaContent));
        }
    }
}
