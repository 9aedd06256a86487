package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class ConditionalSaveHandler implements Continuation {
    public final PackManager manager;
    public final PackEntry request;

    public ConditionalSaveHandler(PackManager arg1, PackEntry arg2) {
        manager = arg1;
        request = arg2;
    }
    @Override
    public Object then(final Task task) {
        // Verifies only if the entry has no source or its source has a session, and the manager
        // also has one. Otherwise nothing happens.
        if (request.request.b == null || ((PackSource)request.request.b).session != null) {
            if (manager.session != null) {
                manager.verifyEntry(request);
            }
        }
        return null;
    }
}
