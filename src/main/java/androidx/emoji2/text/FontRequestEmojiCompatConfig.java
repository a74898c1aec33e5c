package androidx.emoji2.text;

/** Stand-in for emoji2's FontRequestEmojiCompatConfig (emoji2 is not on the class path). */
public final class FontRequestEmojiCompatConfig {
    public final MetadataRepoLoader metadataLoader;

    public FontRequestEmojiCompatConfig(MetadataRepoLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
