/*
 * Concrete ParcelStream over one Parcel, limited to a span between a start and an end position.
 * Reading scans forward through headers in hasField, keeping the next header offset in
 * readPosition and the last id seen in currentFieldId. Writing goes through startField, which
 * records each header offset in positions and back-patches sizes. Children made by createChild
 * share the parcel and the caches.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import m.b_2;

import unnamed.ObfuscatedStrings;

public final class ParcelStreamImpl extends ParcelStream {

    public final Parcel parcel;
    public final String prefix;
    public final int endPosition;
    public final int startPosition;

    /**
     * Maps each written field id to the parcel offset of its header, so the size can be patched
     * later.
     */
    public final SparseIntArray positions = new SparseIntArray();

    /**
     * -1 means no field has been opened for writing yet.
     */
    public int currentHeader = -1;
    public int readPosition;
    /**
     * -1 until the first header has been read.
     */
    public int currentFieldId = -1;

    public ParcelStreamImpl(Parcel parcel) {
        // Spans from the parcel's current position to its data size, with an empty prefix and
        // fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new b_2(), new b_2(), new b_2());
    }

    public ParcelStreamImpl(Parcel parcel, int i, int i2, String str, b_2 readCache, b_2 writeCache, b_2 classCache) {

        super(readCache, writeCache, classCache);
        this.parcel = parcel;
        this.startPosition = i;
        this.endPosition = i2;
        this.readPosition = i;
        this.prefix = str;
    }

    @Override
    public final ParcelStreamImpl createChild() {

        Parcel parcel = this.parcel;

        int dataPosition = parcel.dataPosition();

        int i = this.readPosition;

        // If the parent has not read a header yet, the child may read up to the parent's end.
        // Otherwise it stops at the parent's next header.
        if (i == this.startPosition) {
            i = this.endPosition;
        }

        String str = ObfuscatedStrings.get(161);

        String str2 = this.prefix + str;

        return new ParcelStreamImpl(parcel, dataPosition, i, str2, this.readCache, this.writeCache, this.classCache);
    }

    @Override
    public final boolean hasField(int i) {

        while (true) {
            int i2 = this.readPosition;
            int i3 = this.endPosition;
            if (i2 >= i3) {

                return this.currentFieldId == i;
            }

            if (this.currentFieldId == i) {

                return true;
            }

            // Ids are compared as decimal strings. With current id 5 and requested id 12, "5"
            // sorts after "12", so this returns false, while current 12 and requested 3 keeps
            // scanning.
            if (String.valueOf(this.currentFieldId).compareTo(String.valueOf(i)) > 0) {
                return false;
            }

            int i4 = this.readPosition;

            Parcel parcel = this.parcel;

            // The scan only moves forward: each pass reads the header at readPosition and moves
            // readPosition past the whole field, leaving the parcel at that field's data.
            parcel.setDataPosition(i4);

            // Each field header holds its size followed by its id.
            int size = parcel.readInt();

            int readInt = parcel.readInt();

            this.currentFieldId = readInt;
            this.readPosition += size;
        }
    }

    @Override
    public final void startField(int i) {
        int i2 = this.currentHeader;
        SparseIntArray sparseIntArray = this.positions;
        Parcel parcel = this.parcel;
        // Patches the previous field's size as the distance from its header to here. For example,
        // a header at 0 with a four-byte payload ends at 12, so 12 is written at 0.
        if (i2 >= 0) {
            int i3 = sparseIntArray.get(i2);
            int iDataPosition = parcel.dataPosition();
            parcel.setDataPosition(i3);
            parcel.writeInt(iDataPosition - i3);
            parcel.setDataPosition(iDataPosition);
        }
        this.currentHeader = i;
        // Writes a zero size placeholder and the id. The size stays zero until the next startField
        // or a caller patches it, as writeCreator does for a child.
        sparseIntArray.put(i, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(i);
    }
}
