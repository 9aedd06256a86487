/*
 * Registry subclass that hands its handlers and option straight to RegistryBase and reports a
 * fixed string from toString().
 */
package app.http;

import Q0.a_2;

import unnamed.ObfuscatedStrings;

public final class ChainedRegistry extends RegistryBase {

    /**
     * Passes handlers and option to RegistryBase unchanged.
     */
    public ChainedRegistry(a_2[] handlers, int option) {
        super(handlers, option);
    }

    @Override
    public final String toString() {
        return ObfuscatedStrings.get(247);
    }
}
