/*
 * Reads and writes field-tagged values and nested objects in an Android Parcel. Each field is a
 * header holding a size and an id, then its data, so a reader can skip ahead to a requested id. A
 * nested object is written as a companion class name plus the output of that class's static
 * writer, and is read back by calling the static creator on the stored name. Reflection lookups
 * are cached in three maps that child streams share, and the concrete methods cast this to
 * ParcelStreamImpl, so they only work on that subclass.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import m.b_2;
import m.k_2;

import unnamed.ObfuscatedStrings;

public abstract class ParcelStream {

    /**
     * These are caches keyed by class name, holding creator methods for reading, writer methods
     * for writing, and companion classes.
     */
    public final b_2 readCache;
    public final b_2 writeCache;
    public final b_2 classCache;

    public ParcelStream(b_2 readCache, b_2 writeCache, b_2 classCache) {

        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract ParcelStreamImpl createChild();

    public final Class loadClass(Class cls) throws ClassNotFoundException {

        String n = cls.getName();

        k_2 cache = this.classCache;
        Class cls2 = (Class) cache.getOrDefault(n, null);

        // On a miss, builds the companion name as package name, a fixed infix, the simple name,
        // then a fixed suffix. It loads that class through cls's own loader and caches it under
        // cls's name, so each class is resolved once.
        if (cls2 == null) {

            String packageName = cls.getPackage().getName();

            String simpleName = cls.getSimpleName();

            String infix = ObfuscatedStrings.get(157);

            String suffix = ObfuscatedStrings.get(260);

            // Passing false skips static initialization. A missing companion throws
            // ClassNotFoundException to the caller.
            cls2 = Class.forName(packageName + infix + simpleName + suffix, false, cls.getClassLoader());

            cache.put(cls.getName(), cls2);
        }

        return cls2;
    }

    public final Method findCreator(String className) throws ClassNotFoundException, NoSuchMethodException {

        Class<?> cls;

        k_2 cache = this.readCache;

        Method method = (Method) cache.getOrDefault(className, null);

        // On a miss, loads className with initialization through this class's loader and finds its
        // declared creator, which takes one ParcelStream. The method is then cached under the same
        // name.
        if (method == null) {

            System.currentTimeMillis();

            cls = Class.forName(className,
                    true,
                    ParcelStream.class.getClassLoader()
            );

            method = cls.getDeclaredMethod(

                ObfuscatedStrings.get(261),
                new Class[]{ParcelStream.class}

            );

            cache.put(className, method);

        }

        return method;
    }

    public final Method findWriter(Class cls) throws ClassNotFoundException, NoSuchMethodException {

        Class<?> cls2;

        String str = cls.getName();

        k_2 cache = this.writeCache;
        Method method = (Method) cache.getOrDefault(str, null);

        // On a miss, resolves the companion class and finds its declared writer, which takes the
        // entity's class and a ParcelStream. The method is cached under the entity class name.
        if (method == null) {

            cls2 = loadClass(cls);

            System.currentTimeMillis();

            method = cls2.getDeclaredMethod(

                ObfuscatedStrings.get(262),
                new Class[]{cls, ParcelStream.class}

            );

            String name = cls.getName();

            cache.put(name, method);
        }

        return method;
    }

    public abstract boolean hasField(int fieldId);

    public final int readInt(int defaultValue, int fieldId) {
        // When the field exists, hasField leaves the parcel just after its header, so the int read
        // here is the field's payload. An absent field returns defaultValue without reading
        // anything.
        return !hasField(fieldId) ? defaultValue : ((ParcelStreamImpl) this).parcel.readInt();
    }

    public final Parcelable readParcelable(Parcelable parcelable, int i) {

        if (!hasField(i)) {
            return parcelable;
        }

        ParcelStreamImpl parcelStreamImpl = (ParcelStreamImpl) this;

        // The stored Parcelable class is resolved with this package's class loader.
        ClassLoader classLoader = ParcelStreamImpl.class.getClassLoader();

        return parcelStreamImpl.parcel.readParcelable(classLoader);
    }

    public final ParcelEntity readCreator() {

        // A null name is the marker that writeCreator writes for a null entity.
        String className = ((ParcelStreamImpl) this).parcel.readString();

        if (className == null) {
            return null;
        }

        // The child starts at the current parcel position, right after the class name, and shares
        // this stream's caches.
        ParcelStreamImpl createChild = createChild();

        try {

            Object[] objArr = new Object[]{createChild};

            // The creator is invoked with a null target, so it must be static.
            return (ParcelEntity) findCreator(className).invoke(null, objArr);

        } catch (IllegalAccessException e) {

            throw new RuntimeException(ObfuscatedStrings.get(266), e);
        } catch (InvocationTargetException e2) {

            // Runtime exceptions from the creator are rethrown unchanged, and checked ones are
            // wrapped in a RuntimeException.
            if (e2.getCause() instanceof RuntimeException) {
                throw ((RuntimeException) e2.getCause());
            } else {

                throw new RuntimeException(ObfuscatedStrings.get(265), e2);
            }

        } catch (NoSuchMethodException e3) {

            throw new RuntimeException(ObfuscatedStrings.get(264), e3);
        } catch (ClassNotFoundException e4) {

            throw new RuntimeException(ObfuscatedStrings.get(263), e4);
        }
    }

    public abstract void startField(int fieldId);

    public final void writeInt(int i, int i2) {

        // startField closes the previous field's header and opens a new one, so the int lands
        // directly after the new header.
        startField(i2);

        ((ParcelStreamImpl) this).parcel.writeInt(i);
    }

    public final void writeParcelable(Parcelable parcelable, int i) {

        startField(i);

        ((ParcelStreamImpl) this).parcel.writeParcelable(parcelable, 0);
    }

    public final void writeCreator(ParcelEntity entity) {

        Class<?> cls2;

        // Writing a null name makes readCreator return null for this slot.
        if (entity == null) {

            Parcel out = ((ParcelStreamImpl) this).parcel;
            out.writeString(null);
            return;
        }

        try {

            cls2 = loadClass(entity.getClass());

        } catch (ClassNotFoundException e) {

            throw new RuntimeException(entity.getClass().getSimpleName()
                    .concat(ObfuscatedStrings.get(267)), e);
        }

        // The companion's name is stored, not the entity's, so readCreator can look up the creator
        // directly on that name.
        String name = cls2.getName();

        ((ParcelStreamImpl) this).parcel.writeString(name);

        // The child writes into the same parcel, straight after the class name.
        ParcelStreamImpl child = createChild();
        try {

            findWriter(entity.getClass()).invoke(null, new Object[]{entity, child});

        } catch (IllegalAccessException e2) {

            throw new RuntimeException(ObfuscatedStrings.get(266), e2);
        } catch (InvocationTargetException e3) {

            if (e3.getCause() instanceof RuntimeException) {

                throw ((RuntimeException) e3.getCause());
            }

            throw new RuntimeException(ObfuscatedStrings.get(265), e3);

        } catch (NoSuchMethodException e4) {

            throw new RuntimeException(ObfuscatedStrings.get(264), e4);

        } catch (ClassNotFoundException e5) {

            throw new RuntimeException(ObfuscatedStrings.get(263), e5);

        }

        // Close the last field the child opened by writing its size.
        int i3 = child.currentHeader;

        // A negative currentHeader means the child wrote no fields. For example, if the last
        // header is at 100 and data ends at 140, then 40 is written at 100, a size that counts
        // both header ints, and the position returns to 140.
        if (i3 >= 0) {

            int i4 = child
                    .positions.
                    get(i3);

            Parcel childParcel = child.parcel;
            int dataPosition3 = childParcel.dataPosition();
            childParcel.setDataPosition(i4);
            childParcel.writeInt(dataPosition3 - i4);
            childParcel.setDataPosition(dataPosition3);

        }
    }
}
