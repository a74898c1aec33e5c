package androidx.emoji2.text;

/**
 * Stand-in for emoji2's EmojiCompat.MetadataRepoLoaderCallback (emoji2 is not on the class path),
 * which JobRunnable kind 4, DispatchRunnable kind 3 and DriverRepository call.
 */
public abstract class MetadataRepoLoaderCallback {
    public abstract void onLoaded(MetadataRepo metadataRepo);

    public abstract void onFailed(Throwable throwable);
}
