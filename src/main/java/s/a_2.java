package s;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.HashMap;

/**
 * The roots of a FileProvider authority, read from its "android.support.FILE_PROVIDER_PATHS"
 * meta-data the way androidx FileProvider builds its (private) path strategy: {@link #a} is the
 * authority and {@link #b} maps each root name to its canonical folder.
 */
public final class a_2 {
    public final String a;
    public final HashMap b = new HashMap();

    public a_2(Context context, String authority) {
        this.a = authority;
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser in = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
        if (in == null) {
            throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
        }
        try {
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = in.getName();
                String name = in.getAttributeValue(null, "name");
                String path = in.getAttributeValue(null, "path");
                File target = null;
                File[] dirs = null;
                switch (tag) {
                    case "root-path": target = new File("/"); break;
                    case "files-path": target = context.getFilesDir(); break;
                    case "cache-path": target = context.getCacheDir(); break;
                    case "external-path": target = Environment.getExternalStorageDirectory(); break;
                    case "external-files-path": dirs = context.getExternalFilesDirs(null); break;
                    case "external-cache-path": dirs = context.getExternalCacheDirs(); break;
                    case "external-media-path": dirs = context.getExternalMediaDirs(); break;
                    default: break;
                }
                if (dirs != null && dirs.length > 0) {
                    target = dirs[0];
                }
                if (target == null) {
                    continue;
                }
                if (name == null || name.isEmpty()) {
                    throw new IllegalArgumentException("Name must not be empty");
                }
                File root = path != null ? new File(target, path) : target;
                b.put(name, root.getCanonicalFile());
            }
        } catch (Exception e) {
            if (e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e;
            }
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        } finally {
            in.close();
        }
    }

    /** Whether filePath is rootPath itself or lies below it, trailing slashes ignored. */
    public static boolean a(String filePath, String rootPath) {
        String file = filePath.endsWith("/") ? filePath.substring(0, filePath.length() - 1) : filePath;
        String root = rootPath.endsWith("/") ? rootPath.substring(0, rootPath.length() - 1) : rootPath;
        return file.equals(root) || file.startsWith(root + '/');
    }
}
