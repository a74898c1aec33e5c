package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import app.ui.DispatchRunnable;

import java.util.concurrent.Executor;

/**
 * Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (emoji2 is not on
 * the class path): a the context, d the lock, f the loading executor, h the callback while a load
 * runs; the load itself is DispatchRunnable kind 3.
 */
public final class p_2 implements i_2 {
    public final Context a;
    public final FontRequest request;
    public final Object d = new Object();
    public Executor f;
    public A.b_2 h;

    public p_2(Context context, FontRequest request) {
        this.a = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void a(A.b_2 callback) {
        synchronized (this.d) {
            this.h = callback;
        }
        this.f.execute(new DispatchRunnable(3, this));
    }

    /** Ends the load: the callback is dropped. */
    public void b() {
        synchronized (this.d) {
            this.h = null;
        }
    }

    /** The first font the provider returns for the request. */
    public FontsContractCompat.FontInfo c() throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(this.a, null, this.request);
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
