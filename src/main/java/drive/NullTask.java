/*
 * Callable that completes with null in every mode; SyncContinuation uses it to end a resolve chain
 * when no root came back.
 */
package drive;

import java.util.concurrent.Callable;

public final class NullTask implements Callable
{
    public final int mode;

    public NullTask(int mode)
    {
        this.mode = mode;
    }

    @Override
    public Object call()
    {
        switch(mode)
        {
            default:
            case 0:
                return null;
        }
    }
}
