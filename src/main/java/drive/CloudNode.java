/*
 * Base of the Drive folder tree: each node holds its name, parent and store, and subclasses supply
 * the remote operations. resolve walks the tree upward. A node with no parent fetches the root and
 * resolves again under it. A node with a parent searches that parent for a folder of its name, and
 * SyncContinuation then adopts the match or creates the folder.
 */
package drive;

import com.google.android.gms.tasks.Task;

import app.http.FilterRegistry;

public abstract class CloudNode
{
    public String name;
    public CloudNode parent;
    public final FilterRegistry store;

    public CloudNode(FilterRegistry store, CloudNode parent, String name)
    {
        this.store = store;
        this.name = name;
        this.parent = parent;
    }

    public final Task resolve()
    {
        CloudNode node = this;

        Task task;

        if(node.parent == null)
        {
            task = createRoot().continueWithTask(new SyncContinuation(node, 0));
        }
        else
        {
            // searchFolder returns null when the parent has no folderId, so the parent must be
            // resolved first.
            task = node.parent.searchFolder(node.name).continueWithTask(new SyncContinuation(node, 1));
        }

        return task;
    }

    abstract public void copyFrom(CloudNode node);
    abstract public Task createRemote();
    abstract public void deleteRemote();
    abstract public Task search(String filterTag, String filterFilename);
    abstract public Task searchFolder(String filterName);
    abstract public Task createRoot();
    abstract public boolean hasRemoteId();
}
