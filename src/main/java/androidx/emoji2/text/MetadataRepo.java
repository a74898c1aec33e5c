package androidx.emoji2.text;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

/** Stand-in for emoji2's MetadataRepo (emoji2 is not on the class path): a typeface and its emoji metadata. */
public final class MetadataRepo {
    /** Emoji metadata cannot be read without emoji2; the caller reports the failure. */
    public static MetadataRepo create(Typeface typeface, ByteBuffer buffer) {
        throw new UnsupportedOperationException("emoji metadata cannot be read without emoji2");
    }
}
