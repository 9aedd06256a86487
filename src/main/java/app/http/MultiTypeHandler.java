/*
 * Multi-purpose handler whose type field picks the name that b() returns, while its other
 * interface methods are empty or return constant answers. The no-argument constructor makes a type
 * 4 instance and also builds ten directive handlers in a set order, passing them to a
 * ChainedRegistry with option 1. It also looks up package signatures through PackageManager and
 * checks whether a character sequence is a C.d_2.
 */
package app.http;

import A0.j_2;

import Q0.a_2;
import Q0.c_2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.fragment.app.b0_2;
import androidx.lifecycle.S_2;
import androidx.lifecycle.V_2;

import com.google.android.gms.tasks.OnFailureListener;

import h.o_2;

import unnamed.ObfuscatedStrings;

public class MultiTypeHandler implements a_2, c_2, OnFailureListener, j_2, V_2, o_2 {

    public final int type;

    public MultiTypeHandler() {


        // Type 4 has no case in b(), so this instance reports the fallback entry.
        this.type = 4;
        MultiTypeHandler handler5 = new MultiTypeHandler(5);

        TypedDirective typed22 = new TypedDirective(22, false);

        MultiTypeHandler handler2 = new MultiTypeHandler(2);

        MultiTypeHandler handler3 = new MultiTypeHandler(3);

        CacheControlDirective cache2 = new CacheControlDirective(2);

        CacheControlDirective cache3 = new CacheControlDirective(3);

        CacheControlDirective cache0 = new CacheControlDirective(0);

        String[] defaults = RegistryBase.defaults;

        // The array reaches ChainedRegistry in this order. Slot 7 uses the array constructor, so
        // its index is fixed at 1.
        a_2[] registries = new a_2[10];
        registries[0] = handler5;
        registries[1] = typed22;
        registries[2] = handler2;
        registries[3] = handler3;
        registries[4] = cache2;
        registries[5] = cache3;
        registries[6] = cache0;
        registries[7] = new CacheControlDirective(defaults);
        registries[8] = new MultiTypeHandler(0);
        registries[9] = new MultiTypeHandler(1);

        new ChainedRegistry(registries, 1);
    }

    public MultiTypeHandler(int type) {
        this.type = type;
    }

    /** @noinspection EmptyMethod*/
    @Override
    public void a(h.j_2 source, boolean z) {
    }

    @Override
    public boolean g(h.j_2 source) {
        return false;
    }

    @Override
    public String b() {
        // Types 0 to 3 each select their own entry, and types 4, 5 and any other value share the
        // fallback entry. CacheControlDirective also returns that fallback entry for index 4 and
        // by default.
        switch (this.type) {
            case 0:
                return ObfuscatedStrings.get(274);

            case 1:
                return ObfuscatedStrings.get(273);

            case 2:
                return ObfuscatedStrings.get(68);

            case 3:
                return ObfuscatedStrings.get(272);

        }
        return ObfuscatedStrings.get(268);
    }

    /** @noinspection EmptyMethod*/
    @Override
    public void onFailure(Exception exc) {
    }

    @Override
    public S_2 c(Class modelClass) {
        // Returns a new b0_2 built with true, whatever modelClass is.
        return new b0_2(true);
    }

    public Signature[] getSignatures(PackageManager pm, String pkg) throws PackageManager.NameNotFoundException {

        // GET_SIGNATURES makes the returned PackageInfo carry signatures. An unknown package
        // throws NameNotFoundException to the caller.
        PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);

        return info.signatures;
    }

    public boolean isEmojiSequence(CharSequence charSequence) {
        // A null argument gives false, because instanceof is false for null.
        return charSequence instanceof C.d_2;
    }
}
