/*
 * Represents a Drive folder by its folderId and runs searches, creation and deletion for it on the
 * store's executor. search and searchFolder build a list of query terms. FolderQueryTask passes
 * those terms to listChildren, which ANDs them with a not-trashed filter and an in-this-folder
 * filter, pages through the results and turns each one into a CloudFile or a CloudFolder. A folder
 * with no folderId can't be searched: both search methods then return null instead of a Task.
 */
package drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.ui.support.TaggedCallbackHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ObfuscatedStrings;

public final class CloudFolder extends CloudNode
{
    public String folderId;
    /**
     * The same object as the inherited store field, kept with its DriveStorage type for access to
     * drive and executor.
     */
    public final DriveStorage driveStore;

    public CloudFolder(DriveStorage store, CloudNode parent, String name)
    {
        super(store, parent, name);
        this.driveStore = store;
        this.folderId = null;
    }

    public CloudFolder(DriveStorage store, String folderId, CloudFolder parent, String name)
    {
        super(store, parent, name);
        this.driveStore = store;
        this.folderId = folderId;
    }

    /**
     * The kind of the action picks what each result becomes: kind 4 makes a CloudFile and any
     * other kind a CloudFolder. Both are added to action.first and take their store and parent
     * from the FolderQueryTask in action.second, not from the folder argument.
     */
    public static void listChildren(CloudFolder folder, ArrayList query, TaggedCallbackHolder action) throws IOException
    {
        String queryString = "";

        // Example: terms A and B give "(A) and (B) and (trashed = false) and ('id' in parents)";
        // an empty list leaves only the last two filters.
        for(Object term : query)
        {
            queryString = queryString + "(" + (String)term + ") and ";
        }

        queryString += "(trashed = false) and ('" + folder.folderId + "' in parents)";

        String next = null;

        // Each request fetches one page, and the first request has a null token. The loop ends
        // when Drive returns no nextPageToken, so every page is gathered into action.first before
        // the method returns.
        while(true)
        {
            Drive.Files.List request = folder.driveStore.drive.files().list();

            request = request.setSpaces(ObfuscatedStrings.getString(279));
            request = request.setOrderBy(ObfuscatedStrings.getString(280));
            // Only id, name and appProperties are requested, with the next page's token; other
            // File fields stay unset.
            request = request.setFields("nextPageToken,files(id,name,appProperties)");
            request = request.setPageToken(next);
            request = request.setQ(queryString);

            final FileList fileList = request.execute();
            final List<File> files = fileList.getFiles();

            if(files != null)
            {
                for(File file : files)
                {
                    switch(action.kind)
                    {
                        case 4:
                            // Reads type and key from the same two app property keys that
                            // CloudFile.buildMetadata writes.
                            final CloudFile cloudfile = new CloudFile(((FolderQueryTask)action.second).folder.driveStore, file.getId(), ((FolderQueryTask)action.second).folder, file.getName(), file.getAppProperties().get(ObfuscatedStrings.getString(277)), file.getAppProperties().get(ObfuscatedStrings.getString(278)));

                            ((ArrayList)action.first).add(cloudfile);
                            break;

                        default:
                            final CloudFolder cloudfolder = new CloudFolder(((FolderQueryTask)action.second).folder.driveStore, file.getId(), ((FolderQueryTask)action.second).folder, file.getName());

                            ((ArrayList)action.first).add(cloudfolder);
                            break;
                    }
                }
            }

            next = fileList.getNextPageToken();

            if( next == null )
            {
                break;
            }
        }
    }

    // Escapes a value for use inside a quoted Drive query string
    private static String escapeQueryValue(String value)
    {
        // Backslashes are doubled first, so the backslashes added before quotes aren't doubled
        // again. Example: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public final void copyFrom(CloudNode node)
    {
        // Takes over the matched folder's id, name and parent. The cast expects node to be a
        // CloudFolder, as it is for the searchFolder results that SyncContinuation passes in.
        this.folderId = ((CloudFolder)node).folderId;
        this.name = node.name;
        this.parent = node.parent;
    }

    @Override
    public final Task createRemote()
    {
        final CloudFolder folder = this;
        return Tasks.call(folder.driveStore.executor, new CreateFolderTask(folder));
    }

    @Override
    public final void deleteRemote()
    {
        final CloudFolder folder = this;
        Tasks.call(folder.driveStore.executor, new DeleteFolderTask(folder));
    }

    @Override
    public final Task search(String filterTag, String filterFilename)
    {
        final CloudFolder folder = this;

        // Returns null rather than a Task while this folder has no id, so callers must check
        // before chaining.
        if( folder.folderId == null )
        {
            return null;
        }

        final ArrayList query = new ArrayList();

        if(filterTag != null && !filterTag.isEmpty())
        {
            // Matches the app property that buildMetadata writes from a file's key.
            query.add( "appProperties has { key='" + ObfuscatedStrings.getString(278) + "' and value='" + escapeQueryValue(filterTag) + "'}" );
        }

        if(filterFilename != null && !filterFilename.isEmpty())
        {
            query.add("name = '" + escapeQueryValue(filterFilename) + "'");
        }

        // Mode 0 makes FolderQueryTask list the results as CloudFile objects.
        return Tasks.call(folder.driveStore.executor, new FolderQueryTask(folder, query, 0));
    }

    @Override
    public final Task searchFolder(String filterName)
    {
        final CloudFolder folder = this;

        if( folder.folderId == null )
        {
            return null;
        }

        final ArrayList query = new ArrayList();

        if(filterName != null && !filterName.isEmpty())
        {
            query.add("name = '" + escapeQueryValue(filterName) + "'");
        }

        // Restricts results to folders; with a null or empty name, every child folder matches.
        query.add("mimeType = 'application/vnd.google-apps.folder'");

        // Mode 1 makes FolderQueryTask list the results as CloudFolder objects.
        return Tasks.call(folder.driveStore.executor, new FolderQueryTask(folder, query, 1));
    }

    @Override
    public final Task createRoot()
    {
        final CloudFolder folder = this;
        // Tasks.call without an executor runs the Callable on the main thread. TaskDispatcher mode
        // 0 yields a new root folder with a fixed id, no parent and an empty name.
        return Tasks.call(new TaskDispatcher(folder, 0));
    }

    @Override
    public final boolean hasRemoteId()
    {
        final CloudFolder folder = this;

        final String id = folder.folderId;

        // An empty id counts as missing, the same as null.
        return ((id != null) && !id.isEmpty());
    }
}
