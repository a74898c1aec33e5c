/*
 * Reads and writes keyed sections in a Parcel, each starting with an int size followed by an int
 * key. seekKey walks these headers forward from position, jumping by each size, until it meets the
 * wanted key. createChild then opens a nested reader bounded by the current section that shares
 * the three caches. beginSection writes the same layout, leaving a zero size that the next
 * beginSection fills in.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelSectionReader extends ParcelSectionBase {

    public final Parcel parcel;
    public final String prefix;
    public final int dataEnd;
    public final int dataStart;
    /**
     * Offset of the next section header that seekKey reads; it starts at dataStart and grows by
     * each section's size.
     */
    public int position;
    public final SparseIntArray sectionOffsets;
    /**
     * Key of the section whose size is still the zero placeholder, or -1 before any beginSection
     * call, so nothing is back-filled the first time.
     */
    public int openSection;
    public int nextKey;

    @Override
    public final void beginSection(int key) {
        // Back-fill the size of the previous section before starting a new one
        if (this.openSection >= 0) {
            // Example: a section opened at offset 100, with the parcel now at 140, gets 40 written
            // at 100, so the size includes its own header.
            int start = this.sectionOffsets.get(this.openSection);
            int end = this.parcel.dataPosition();
            this.parcel.setDataPosition(start);
            this.parcel.writeInt(end - start);
            this.parcel.setDataPosition(end);
        }
        this.openSection = key;
        this.sectionOffsets.put(key, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }

    @Override
    public final boolean seekKey(int key) {
        while (true) {
            if (this.position >= this.dataEnd) {
                return this.nextKey == key;
            } else if (this.nextKey == key) {
                return true;
            } else if (String.valueOf(this.nextKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            } else {
                // After these two reads the parcel sits just past the key int, where that
                // section's payload begins.
                this.parcel.setDataPosition(this.position);
                int size = this.parcel.readInt();
                this.nextKey = this.parcel.readInt();
                this.position += size;
            }
        }
    }

    @Override
    public final ParcelSectionReader createChild() {
        Parcel parcel = this.parcel;
        int start = parcel.dataPosition();
        int end = this.position;
        // If no section has been sought yet, the child reaches to the end of this reader's range.
        if (end == this.dataStart) {
            end = this.dataEnd;
        }
        return new ParcelSectionReader(parcel, start, end, this.prefix + "  ", this.readCache, this.writeCache, this.parcelizerCache);
    }

    public ParcelSectionReader(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(0), new ArrayMap<>(0), new ArrayMap<>(0));
    }

    public ParcelSectionReader(Parcel parcel, int dataStart, int dataEnd, String prefix, ArrayMap readCache, ArrayMap writeCache, ArrayMap parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.sectionOffsets = new SparseIntArray();
        this.openSection = -1;
        this.nextKey = -1;
        this.parcel = parcel;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        this.position = dataStart;
        this.prefix = prefix;
    }
}
