package A;

import android.content.Context;

import androidx.emoji2.text.q_2;
import androidx.emoji2.text.s_2;

import java.nio.ByteBuffer;

/**
 * Stand-in for what BackgroundTask2 kind 4, DispatchRunnable kind 3 and DriverRepository call of
 * the emoji2 library, which is not on the class path: EmojiCompat.MetadataRepoLoaderCallback
 * (y = onLoaded, x = onFailed), DefaultEmojiCompatConfig.create (m) and MetadataListReader.read (B).
 */
public abstract class b_2 {
    public abstract void y(s_2 metadataRepo);

    public abstract void x(Throwable throwable);

    /**
     * No emoji font provider config is made without emoji2: null, the answer DefaultEmojiCompatConfig
     * gives on a device without an emoji font provider.
     */
    public static q_2 m(Context context) {
        return null;
    }

    /** Emoji metadata cannot be read without emoji2; the caller reports the failure. */
    public static Object B(ByteBuffer buffer) {
        throw new UnsupportedOperationException("emoji metadata cannot be read without emoji2");
    }
}
