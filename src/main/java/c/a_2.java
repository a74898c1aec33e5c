package c;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;

import java.nio.MappedByteBuffer;

/**
 * Stand-in for the TypefaceCompat internals DispatchRunnable kind 3 calls (restricted to the
 * library): l builds a typeface from font infos (TypefaceCompatBaseImpl.createFromFontInfo), x maps
 * a font file read-only (TypefaceCompatUtil.mmap), or null when it cannot be opened.
 */
public final class a_2 {
    public Typeface l(Context context, FontsContractCompat.FontInfo[] fonts, int style) {
        return TypefaceCompat.createFromFontInfo(context, null, fonts, style);
    }

    public static MappedByteBuffer x(Context context, Uri uri) {
        return (MappedByteBuffer) TypefaceCompatUtil.mmap(context, null, uri);
    }
}
