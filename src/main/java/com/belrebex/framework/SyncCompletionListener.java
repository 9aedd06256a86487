/*
 * Completion listener that tries to start pack downloads once earlier work ends, whatever that
 * work's outcome. Kind 0 requires the manager's own session, and any other kind requires every
 * pack source to have a session. If that requirement fails or startDownloads returns false, the
 * game activity's pending progress display is dismissed so it does not stay on screen.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;

public final class SyncCompletionListener implements OnCompleteListener {
    public final int    kind;
    public final PackManager manager;
    public SyncCompletionListener(PackManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }
    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0: {
                if (manager.session == null || !manager.startDownloads()) {
                    if (manager.gameActivity != null) {
                        manager.gameActivity.dismissPendingProgress();
                    }
                }
                break;
            }
            default: {
                Iterator itr = manager.sources.values().iterator();
                // Set when any source has no session yet
                boolean sessionMissing = false;
                while (itr.hasNext()) {
                    if (((PackSource)itr.next()).session == null) {
                        sessionMissing = true;
                        break;
                    }
                }
                // Short-circuiting means startDownloads is never called while a source lacks a
                // session.
                if (sessionMissing || !manager.startDownloads()) {
                    if (manager.gameActivity != null) {
                        manager.gameActivity.dismissPendingProgress();
                    }
                }
                break;
            }
        }
    }
}
