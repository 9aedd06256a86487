/*
 * Continuation that ignores the task's outcome and verifies one pack entry, but only while the
 * manager has a session and the entry's source is absent or already has its own session.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class ConditionalSaveHandler implements Continuation {
    public final PackManager manager;
    public final PackEntry entry;

    public ConditionalSaveHandler(PackManager manager, PackEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }
    @Override
    public Object then(final Task task) {
        if (entry.request.source == null || entry.request.source.session != null) {
            if (manager.session != null) {
                manager.verifyEntry(entry);
            }
        }
        return null;
    }
}
