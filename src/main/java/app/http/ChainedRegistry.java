package app.http;

import Q0.a_2;

import unnamed.ObfuscatedStrings;

public final class ChainedRegistry extends RegistryBase {

    /**
     * Passes handlers and i to RegistryBase unchanged.
     */
    public ChainedRegistry(a_2[] handlers, int i) {
        super(handlers, i);
    }

    @Override
    public final String toString() {
        return ObfuscatedStrings.get(247);
    }
}
