/*
 * Deletes the Drive file with the owner's fileId as a Callable run on the store's executor. Any
 * IOException is printed and null is returned either way, so the task doesn't fail.
 */
package drive;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DeleteFileTask implements Callable
{
    public final CloudFile owner;

    public DeleteFileTask(CloudFile owner)
    {
        this.owner = owner;
    }

    @Override
    public Object call()
    {
        final CloudFile cloudFile = owner;

        try
        {
            cloudFile.store.drive.files().delete(cloudFile.fileId).execute();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
