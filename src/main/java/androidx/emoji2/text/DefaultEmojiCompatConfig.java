package androidx.emoji2.text;

import android.content.Context;

/** Stand-in for emoji2's DefaultEmojiCompatConfig (emoji2 is not on the class path). */
public final class DefaultEmojiCompatConfig {
    /**
     * No emoji font provider config is made without emoji2: null, the answer DefaultEmojiCompatConfig
     * gives on a device without an emoji font provider.
     */
    public static FontRequestEmojiCompatConfig create(Context context) {
        return null;
    }
}
