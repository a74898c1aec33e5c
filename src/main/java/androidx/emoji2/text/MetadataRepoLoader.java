package androidx.emoji2.text;

/** Stand-in for emoji2's EmojiCompat.MetadataRepoLoader (emoji2 is not on the class path). */
public interface MetadataRepoLoader {
    void load(MetadataRepoLoaderCallback callback);
}
