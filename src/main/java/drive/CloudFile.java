/*
 * Describes one Drive file held under a CloudFolder, with its name, type and key, and starts
 * background Drive work for it on the store's executor. buildMetadata puts type and key into the
 * file's app properties and, for a new file, the parent folder's id into parents. delete and
 * download hand this object to DeleteFileTask and DownloadFileTask, which read store and fileId,
 * so both must be set before those calls.
 */
package drive;

import android.util.ArrayMap;

import com.belrebex.framework.ConditionalSaveHandler;
import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ObfuscatedStrings;

public final class CloudFile
{
    public DriveStorage store;
    public CloudNode parent;
    public final String name;
    public String type;
    public final String key;
    public String fileId;

    /**
     * Leaves store and fileId null; the other two constructors chain here and then set them.
     */
    public CloudFile(CloudNode parent, String name, String type, String key)
    {
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.key  = key;
    }

    /**
     * Used for a file already listed from Drive, so fileId holds its Drive id.
     */
    public CloudFile(DriveStorage store, String fileId, CloudFolder parent, String name, String type, String key)
    {
        this(parent, name, type, key);
        this.store = store;
        this.fileId = fileId;
    }

    /**
     * Used for a file not yet on Drive; fileId stays null until an upload task sets it.
     */
    public CloudFile(DriveStorage store, CloudNode parent, String name, String type, String key)
    {
        this(parent, name, type, key);
        this.store = store;
        this.fileId = null;
    }

    public void delete()
    {
        // Runs on the store's single-thread executor, so it is ordered after any Drive work
        // already queued there.
        Tasks.call(store.executor, new DeleteFileTask(this));
    }

    public File buildMetadata(boolean isNew)
    {
        final File file = new File();

        final ArrayMap<String, String> props = new ArrayMap<String, String>();

        props.put(ObfuscatedStrings.getString(277), type);
        props.put(ObfuscatedStrings.getString(278), key);

        file.setAppProperties(props);

        file.setName(name);

        // Parents are set only for a new file; MoveFileTask passes false and changes parents
        // through add and remove instead. The cast expects parent to be a CloudFolder.
        if((parent != null) && isNew)
        {
            final List<String> list = new ArrayList<String>();

            list.add(((CloudFolder)parent).folderId);

            file.setParents(list);
        }

        return file;
    }

    /**
     * Downloads into the files directory under the entry's internal path, replacing any existing
     * local copy.
     */
    public Task download(ConditionalSaveHandler handler)
    {
        FeralGameActivity activity = handler.manager.activity;
        java.io.File localFile = new java.io.File(activity.getFilesDir(), handler.entry.internalPath);

        FileOutputStream output = null;

        try
        {
            // An existing file that can't be deleted is reported as a FileNotFoundException and
            // handled by the catch below.
            if(localFile.exists() && !localFile.delete())
            {
                throw new FileNotFoundException(localFile.getPath());
            }

            // Parent directories of internalPath are created first, because FileOutputStream
            // doesn't create them.
            if(!localFile.getParentFile().exists())
            {
                if(!localFile.getParentFile().mkdirs())
                {
                    throw new FileNotFoundException();
                }
            }

            output = new FileOutputStream(localFile);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            activity.finish();
        }

        return Tasks.call(store.executor, new DownloadFileTask(this, output));
    }
}
