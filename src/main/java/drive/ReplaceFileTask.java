/*
 * Replaces a Drive file by creating a new one from the given metadata and content, then deleting
 * the file under the old id. The CloudFile's fileId moves to the new file between the two steps.
 * Any IOException from either step is printed and rethrown, so the task fails.
 */
package drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ReplaceFileTask implements Callable
{
    public final CloudFile owner;
    public final File driveFile;
    public final FileContent content;

    public ReplaceFileTask(CloudFile owner, File driveFile, FileContent content)
    {
        this.owner = owner;
        this.driveFile = driveFile;
        this.content = content;
    }

    @Override
    public Object call() throws IOException
    {
        final CloudFile cloudFile = owner;

        try
        {
            final File file = cloudFile.store.drive.files().create(driveFile, content).execute();
            final String oldId = cloudFile.fileId;

            // fileId changes once the create succeeds, so a failed delete leaves it on the new
            // file; a failed create leaves it unchanged.
            cloudFile.fileId = file.getId();

            cloudFile.store.drive.files().delete(oldId).execute();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw e;
        }

        return null;
    }
}
