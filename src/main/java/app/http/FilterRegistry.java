/*
 * Abstract registry that indexes handlers by the name each one returns from b(). Subclasses supply
 * the enabled check, configuration, key, request creation and node wrapping.
 */
package app.http;

import drive.CloudFile;
import drive.CloudNode;

import Q0.a_2;

import androidx.emoji2.text.ArchiveSource;

import java.util.concurrent.ConcurrentHashMap;

public abstract class FilterRegistry {

    public Object map;

    public FilterRegistry(a_2... handlers) {
        // Each key comes from handler.b(), and a later handler with the same key replaces the
        // earlier one. A null key or handler makes ConcurrentHashMap throw NullPointerException.
        this.map = new ConcurrentHashMap<>(handlers.length);
        for (a_2 handler : handlers) {
            ((ConcurrentHashMap) this.map).put(handler.b(), handler);
        }

    }

    /**
     * Leaves map null.
     */
    public FilterRegistry() {
    }

    public abstract boolean isEnabled();

    public abstract void configure(ArchiveSource config);

    public abstract String getKey();

    public abstract CloudFile createRequest(CloudNode parent, String name, String type, String key);

    public abstract CloudNode wrap(CloudNode node, String name);
}
