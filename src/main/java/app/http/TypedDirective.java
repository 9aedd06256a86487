/*
 * G0.a_2 subclass that only forwards its two constructor arguments.
 */
package app.http;

import G0.a_2;

public final class TypedDirective extends a_2 {
    public TypedDirective(int i, boolean z) {
        super(i, z);
    }
}
