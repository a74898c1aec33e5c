package R;

import androidx.collection.ArrayMap;

/**
 * Stand-in for androidx.versionedparcelable.VersionedParcel, which is restricted to the library:
 * the three caches it is built with (read methods, write methods, parcelizer classes) and the
 * section calls ParcelSectionReader implements.
 */
public abstract class ParcelSectionBase {
    public final ArrayMap firstCounter;
    public final ArrayMap secondCounter;
    public final ArrayMap thirdCounter;

    public ParcelSectionBase(ArrayMap firstCounter, ArrayMap secondCounter, ArrayMap thirdCounter) {
        this.firstCounter = firstCounter;
        this.secondCounter = secondCounter;
        this.thirdCounter = thirdCounter;
    }

    public abstract void beginSection(int key);

    public abstract boolean seekKey(int key);

    public abstract ParcelSectionBase createChild();
}
