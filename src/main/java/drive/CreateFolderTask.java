/*
 * Creates the folder on Drive on the store's executor and stores the new id in folderId. The
 * parent's folderId becomes the Drive parent, so the parent must already be resolved; a folder
 * with no parent is created without parents.
 */
package drive;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CreateFolderTask implements Callable
{
    public final CloudFolder folder;

    public CreateFolderTask(CloudFolder folder)
    {
        this.folder = folder;
    }

    @Override
    public Object call()
    {
        final File file = new File();
        final CloudFolder cloudFolder = folder;

        file.setName(folder.name);
        file.setMimeType("application/vnd.google-apps.folder");

        if(folder.parent != null)
        {
            final List<String> parents = new ArrayList<String>();

            parents.add(((CloudFolder)folder.parent).folderId);
            file.setParents(parents);
        }

        try
        {
            final File result = cloudFolder.driveStore.drive.files().create(file).execute();

            if(result != null)
            {
                cloudFolder.folderId = result.getId();
            }
            else
            {
                throw new IOException("Folder creation returned null");
            }
        }
        catch(IOException e)
        {
            e.toString();
        }

        // Returns null in every case, so a caller learns the outcome by checking hasRemoteId
        // afterwards.
        return null;
    }
}
