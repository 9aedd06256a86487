/*
 * Closeable whose close and finalize both end by throwing a NullPointerException through throw
 * null.
 */
package app.resource;

import java.io.Closeable;

public final class CloseableResource implements Closeable {

    @Override
    public final void close() {
        // Always fails with a NullPointerException.
        throw null;
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            // The finally block still runs super.finalize before the NullPointerException
            // propagates.
            throw null;
        } finally {
            super.finalize();
        }
    }
}
