package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import app.ui.DispatchRunnable;

import java.util.concurrent.Executor;

/**
 * Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (emoji2 is not on
 * the class path): the callback is kept while a load runs; the load itself is DispatchRunnable
 * kind 3.
 */
public final class FontRequestMetadataLoader implements MetadataRepoLoader {
    public final Context context;
    public final FontRequest request;
    public final Object lock = new Object();
    public Executor executor;
    public MetadataRepoLoaderCallback callback;

    public FontRequestMetadataLoader(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void load(MetadataRepoLoaderCallback callback) {
        synchronized (this.lock) {
            this.callback = callback;
        }
        this.executor.execute(new DispatchRunnable(3, this));
    }

    /** Ends the load: the callback is dropped. */
    public void cleanUp() {
        synchronized (this.lock) {
            this.callback = null;
        }
    }

    /** The first font the provider returns for the request. */
    public FontsContractCompat.FontInfo retrieveFontInfo() throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(this.context, null, this.request);
        if (result.getStatusCode() != 0) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }
}
