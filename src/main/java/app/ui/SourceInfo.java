package app.ui;

/**
 * A value holder. equals compares all three fields and accepts nulls.
 */
public final class SourceInfo {
    public final String api;
    public final e0.h_2 asset;
    public final String pinned;

    public SourceInfo(String str, e0.h_2 asset, String str2) {
        this.api = str;
        this.asset = asset;
        this.pinned = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SourceInfo)) {
            return false;
        }
        SourceInfo sourceInfo = (SourceInfo) obj;
        if (!e0.c_2.a(this.api, sourceInfo.api)) {
            return false;
        }
        if (!e0.c_2.a(this.asset, sourceInfo.asset)) {
            return false;
        }
        if (!e0.c_2.a(this.pinned, sourceInfo.pinned)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31. Throws if any field is null, even though equals
        // allows nulls.
        return this.pinned.hashCode() + ((this.asset.hashCode() + (this.api.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Source(api=" + this.api + ", asset=" + this.asset + ", pinned=" + this.pinned + ")";
    }
}
