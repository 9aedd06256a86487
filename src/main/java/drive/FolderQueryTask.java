/*
 * Runs a folder listing on the store's executor and returns the results as the Task's value. Mode
 * 0 tags the callback holder 4, so listChildren builds CloudFile objects; any other mode tags it
 * 5, which gives CloudFolder objects. One ArrayList is filled page by page, and an IOException
 * turns the whole result into null rather than a partial list.
 */
package drive;

import app.ui.support.TaggedCallbackHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class FolderQueryTask implements Callable
{
    public final int mode;
    public final CloudFolder folder;
    public final ArrayList query;

    public FolderQueryTask(CloudFolder folder, ArrayList query, int mode)
    {
        this.mode = mode;
        this.folder = folder;
        this.query = query;
    }

    @Override
    public Object call()
    {
        final CloudFolder cloudFolder = folder;

        ArrayList results;

        switch(mode)
        {
            case 0:
                try
                {
                    results = new ArrayList();

                    cloudFolder.listChildren(folder, query, new TaggedCallbackHolder(this, 4, results, false));
                }
                catch(IOException e)
                {
                    results = null;
                }

                break;

            default:
                try
                {
                    results = new ArrayList();

                    cloudFolder.listChildren(folder, query, new TaggedCallbackHolder(this, 5, results, false));
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    // A null result here makes SyncContinuation create the folder, as if no folder
                    // had matched.
                    results = null;
                }

                break;
        }

        return results;
    }
}
