/*
 * K0.a_2 implementation whose a() returns null. Its shutdown, which finalize also runs, only takes
 * and releases this object's monitor.
 */
package app.resource;

import P0.d_2;

import java.util.concurrent.atomic.AtomicLong;

public final class ResourceHolder implements K0.a_2 {
    static {
        new AtomicLong();
    }

    @Override
    public d_2 a() {
        return null;
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            // super.finalize runs in the finally block even if shutdown throws.
            shutdown();
        } finally {
            super.finalize();
        }
    }

    @Override
    public final void shutdown() {
        synchronized (this) {
            // Nothing to release.
        }
    }
}
