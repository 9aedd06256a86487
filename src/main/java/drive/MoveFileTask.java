/*
 * Moves a Drive file from parentFolder to the CloudFile's current parent and updates its name and
 * app properties in the same request. owner.parent must already hold the new folder, and
 * parentFolder the old one. On an IOException the parent is put back and the task fails.
 */
package drive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class MoveFileTask implements Callable
{
    public final CloudFile owner;
    public final CloudNode parentFolder;

    public MoveFileTask(CloudFile owner, CloudNode parentFolder)
    {
        this.owner = owner;
        this.parentFolder = parentFolder;
    }

    @Override
    public Object call() throws IOException
    {
        final CloudFile cloudFile = owner;
        // false keeps parents out of the metadata, because Drive takes parent changes through
        // addParents and removeParents.
        final File update = cloudFile.buildMetadata(false);

        try
        {
            Drive.Files.Update updateRequest = cloudFile.store.drive.files().update(cloudFile.fileId, update);

            updateRequest = updateRequest.setAddParents(((CloudFolder)cloudFile.parent).folderId);
            updateRequest = updateRequest.setRemoveParents(((CloudFolder)parentFolder).folderId);

            final File file = updateRequest.execute();

            cloudFile.fileId = file.getId();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // The file stays where Drive has it, and the task fails.
            cloudFile.parent = parentFolder;
            throw e;
        }

        return null;
    }
}
