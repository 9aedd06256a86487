/*
 * Continues the Task chain that CloudNode.resolve starts. Mode 0 takes the root folder from
 * createRoot, makes it the node's parent and resolves again. Mode 1 takes the list from
 * searchFolder and either adopts the first matching folder or creates one. When several folders
 * share the name, the first is kept, each other one is searched, and the combined Task then goes
 * to a TaskCallback tagged 10.
 */
package drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.http.MultiTypeHandler;

import app.ui.support.TaggedCallbackHolder;

import tasks.TaskCallback;

import java.util.ArrayList;

public final class SyncContinuation implements Continuation
{
    public final int mode;
    public final CloudNode folder;

    public SyncContinuation(CloudNode folder, int mode)
    {
        this.mode = mode;
        this.folder = folder;
    }

    @Override
    public Object then(Task task)
    {
        switch(mode)
        {
            case 0:
                Task subTask;

                CloudNode node = folder;

                // A null root ends the chain with a Task whose result is null, and no parent is
                // set.
                if(task.getResult() != null)
                {
                    node.parent = ((CloudNode)task.getResult());

                    subTask = node.resolve();
                }
                else
                {
                    subTask = Tasks.call(new NullTask(0));
                }

                return subTask;

            default:
                Task subTask2;

                final CloudNode node2 = folder;

                CloudNode target;

                // Example: matches [A, B, C] copy A's id into this node, then search B and C. [A]
                // alone copies A and waits on an empty whenAll, which completes at once.
                if(task.isSuccessful() && (task.getResult() != null) && (((ArrayList)task.getResult()).size() > 0))
                {
                    target = node2;
                    target.copyFrom(((CloudNode)((ArrayList)task.getResult()).get(0)));

                    final ArrayList matches = (ArrayList)task.getResult();

                    final CloudNode kept = (CloudNode)matches.get(0);

                    final ArrayList duplicateSearches = new ArrayList();

                    if(matches.size() > 1)
                    {
                        for( int i = 1; i < matches.size(); i++ )
                        {
                            // Each extra match's contents are searched and passed, with the kept
                            // folder kept, to a continuation tagged 6. Failures go to a handler
                            // also tagged 6.
                            duplicateSearches.add(((CloudNode)matches.get(i)).search(null, null).continueWithTask(new TaggedCallbackHolder(matches, kept, 6)).addOnFailureListener(new MultiTypeHandler(6)));
                        }
                    }

                    // whenAll waits on every duplicate search, and the TaskCallback receives the
                    // full match list.
                    subTask2 = Tasks.whenAll(duplicateSearches).continueWithTask(new TaskCallback(matches, 10));
                }
                else
                {
                    target = node2;

                    // A failed search also falls through to creating the folder.
                    subTask2 = target.createRemote();
                }

                return subTask2;
        }
    }
}
