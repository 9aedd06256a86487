/*
 * Callable whose mode picks its work. Mode 0 builds a root CloudFolder from the source folder's
 * store, with a fixed id, no parent and an empty name. Mode 1 deletes remotely every node in a
 * TaskCallback's list except the one at index 0. Any other mode handles the loader case below.
 */
package drive;

import android.os.Binder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tasks.TaskCallback;

import unnamed.ObfuscatedStrings;

public final class TaskDispatcher implements Callable
{
    public final int mode;
    public final Object source;

    public TaskDispatcher(Object source, int mode)
    {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public Object call()
    {
        switch(mode)
        {
            case 0:
                return new CloudFolder(((CloudFolder)source).driveStore, ObfuscatedStrings.getString(276), null, "");
            case 1:
                // Index 0 is skipped, so the first entry survives. Each deleteRemote queues its
                // own delete, and the loop doesn't wait for them.
                for( int i = 1; i < ((ArrayList)((TaskCallback)source).value).size(); i++ )
                {
                    ((CloudNode)((ArrayList)((TaskCallback)source).value).get( i )).deleteRemote();
                }

                return null;
            default:
                // Background work of a loader task; the result is always posted back
                androidx.loader.content.a_2 loader = (androidx.loader.content.a_2)this.source;
                Object result = null;
                loader.e.set(true);

                try
                {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    result = loader.h.onLoadInBackground();
                    Binder.flushPendingCommands();
                }
                catch(Throwable t)
                {
                    loader.d.set(true);
                    throw t;
                }
                finally
                {
                    loader.a(result);
                }

                return result;
        }
    }
}
