package app.loader;

import android.content.Context;

import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Stand-in for what AssetLoader and StartupTask call of the profileinstaller library, which is not
 * on the class path: the ART profile versions of ProfileVersion and ProfileInstaller.writeProfile
 * with its empty diagnostics callback.
 */
public final class ProfileWriter {
    // Profile versions: V015_S (API 31-34), V010_P (28-30), V009_O_MR1 (27), V005_O (26).
    public static final byte[] FOR_API_31 = {'0', '1', '5', '\0'};
    public static final byte[] FOR_API_28 = {'0', '1', '0', '\0'};
    public static final byte[] FOR_API_27 = {'0', '0', '9', '\0'};
    public static final byte[] FOR_API_26 = {'0', '0', '5', '\0'};

    public static final LoadCallback DEFAULT_CALLBACK = new LoadCallback() {
        @Override
        public void onCompressedAsset() {
        }

        @Override
        public void onMessage(int code, Serializable data) {
        }
    };

    /**
     * The app ships no baseline profile (assets/dexopt/baseline.prof), so there is nothing to
     * write: the callback gets the library's "baseline profile not found" result (6).
     */
    public static void writeProfile(Context context, Executor executor, LoadCallback callback, boolean force) {
        executor.execute(() -> callback.onMessage(6, null));
    }
}
