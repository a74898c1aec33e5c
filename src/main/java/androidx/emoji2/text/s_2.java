package androidx.emoji2.text;

import android.graphics.Typeface;

/** Stand-in for emoji2's MetadataRepo (emoji2 is not on the class path): a typeface and its emoji metadata. */
public final class s_2 {
    public final Typeface typeface;
    public final Object metadataList;

    public s_2(Typeface typeface, Object metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
    }
}
