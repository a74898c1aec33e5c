/*
 * Holds a found game: its file or folder, whether it is a folder, and its size in bytes, all in
 * final fields. equals and hashCode use all three, so a set or map treats two sources as equal
 * only when path, kind and size all match.
 */
package app.ui;

import java.io.File;

public final class GameSource {
    public final long bytes;
    public final File file;
    public final boolean isFolder;

    public GameSource(File file, boolean isFolder, long bytes) {
        this.file = file;
        this.isFolder = isFolder;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameSource)) {
            return false;
        }
        GameSource other = (GameSource) obj;
        if (!this.file.equals(other.file)) {
            return false;
        }
        if (this.isFolder != other.isFolder) {
            return false;
        }
        if (this.bytes == other.bytes) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * (31 * file + isFolder) + bytes from the field hashes, consistent with
        // equals.
        return Long.hashCode(this.bytes) + ((Boolean.hashCode(this.isFolder) + (this.file.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "GameSource(file=" + this.file + ", isFolder=" + this.isFolder + ", bytes=" + this.bytes + ")";
    }
}
