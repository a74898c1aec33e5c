/*
 * Value type describing a source with an api string, an asset Regex and a pinned string; equality,
 * hashing and the text form are all built from these three fields in the same order.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class SourceInfo {
    public final String api;
    public final Regex asset;
    public final String pinned;

    public SourceInfo(String api, Regex asset, String pinned) {
        this.api = api;
        this.asset = asset;
        this.pinned = pinned;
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
        if (!Intrinsics.areEqual(this.api, sourceInfo.api)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.asset, sourceInfo.asset)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pinned, sourceInfo.pinned)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the field hashes as ((api*31)+asset)*31+pinned, following the field order used
        // in equals; all three fields must be non-null for hashing.
        return this.pinned.hashCode() + ((this.asset.hashCode() + (this.api.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Source(api=" + this.api + ", asset=" + this.asset + ", pinned=" + this.pinned + ")";
    }
}
