/*
 * Creates a new Drive file from prepared metadata and local content on the store's executor, and
 * records the new Drive id on the CloudFile. Unlike ReplaceFileTask, it deletes nothing, so an
 * earlier file with the same name stays on Drive.
 */
package drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class UploadFileTask implements Callable
{
    public final CloudFile owner;
    public final File driveFile;
    public final FileContent content;

    public UploadFileTask(CloudFile owner, File driveFile, FileContent content)
    {
        this.owner = owner;
        this.driveFile = driveFile;
        this.content = content;
    }

    @Override
    public Object call() throws IOException
    {
        final CloudFile cloudFile = owner;
        final File driveFile = this.driveFile;

        try
        {
            final File file = cloudFile.store.drive.files().create(driveFile, content).execute();

            // fileId is set only when the create succeeds. An IOException is printed and fails
            // the task.
            cloudFile.fileId = file.getId();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw e;
        }

        return null;
    }
}
