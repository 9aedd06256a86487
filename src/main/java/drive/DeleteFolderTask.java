/*
 * Deletes a folder on Drive by its folderId on the store's executor. An IOException is printed and
 * the task still completes with null; TaskDispatcher mode 1 reaches this through deleteRemote.
 */
package drive;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DeleteFolderTask implements Callable
{
    public final CloudFolder folder;

    public DeleteFolderTask(CloudFolder folder)
    {
        this.folder = folder;
    }

    @Override
    public Object call()
    {
        final CloudFolder cloudFolder = folder;

        try
        {
            folder.driveStore.drive.files().delete(cloudFolder.folderId).execute();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
