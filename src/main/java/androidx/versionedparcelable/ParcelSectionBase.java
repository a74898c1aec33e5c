package androidx.versionedparcelable;

import androidx.collection.ArrayMap;

/**
 * Stand-in for androidx.versionedparcelable.VersionedParcel, which is restricted to the library:
 * the three caches it is built with (read methods, write methods, parcelizer classes) and the
 * section calls ParcelSectionReader implements.
 */
public abstract class ParcelSectionBase {
    public final ArrayMap readCache;
    public final ArrayMap writeCache;
    public final ArrayMap parcelizerCache;

    public ParcelSectionBase(ArrayMap readCache, ArrayMap writeCache, ArrayMap parcelizerCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }

    public abstract void beginSection(int key);

    public abstract boolean seekKey(int key);

    public abstract ParcelSectionBase createChild();
}
