/*
 * Streams the Drive file's content into the FileOutputStream that CloudFile.download opened, and
 * closes the stream whether the download succeeds or fails. Unlike the delete tasks, it rethrows
 * the IOException, so the returned Task fails.
 */
package drive;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public final class DownloadFileTask implements Callable
{
    public final CloudFile owner;
    public final FileOutputStream output;

    public DownloadFileTask(CloudFile owner, FileOutputStream output)
    {
        this.owner = owner;
        this.output = output;
    }

    @Override
    public Object call() throws IOException
    {
        final OutputStream out = output;
        final CloudFile cloudFile = owner;

        try
        {
            // executeMediaAndDownloadTo fetches the file's content rather than its metadata.
            cloudFile.store.drive.files().get(cloudFile.fileId).executeMediaAndDownloadTo(out);
            out.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // A failed download closes output too, and fails the task.
            out.close();
            throw e;
        }

        return null;
    }
}
