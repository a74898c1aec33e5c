package androidx.emoji2.text;

/**
 * Stand-in for emoji2's FontRequestEmojiCompatConfig (emoji2 is not on the class path): a is the
 * metadata loader of the config.
 */
public final class q_2 {
    public final i_2 a;

    public q_2(i_2 metadataLoader) {
        this.a = metadataLoader;
    }
}
