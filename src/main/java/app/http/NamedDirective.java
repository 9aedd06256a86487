/*
 * G0.a_2 subclass that passes its arguments up unchanged and reports a fixed name, the same entry
 * MultiTypeHandler uses for type 2.
 */
package app.http;

import G0.a_2;

import unnamed.ObfuscatedStrings;

public final class NamedDirective extends a_2 {
    public NamedDirective(int i, boolean z) {
        super(i, z);
    }

    @Override
    public final String b() {
        return ObfuscatedStrings.get(68);
    }
}
