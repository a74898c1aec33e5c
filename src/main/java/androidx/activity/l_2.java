package androidx.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ActivityResultRegistry bookkeeping DispatchTask reads (the library keeps it
 * private or package-private): a request code to key, d launched keys, e key to callback entry,
 * f parsed pending results, g pending results; a(requestCode, resultCode, data) is
 * dispatchResult.
 */
public abstract class l_2 {
    public Map<Integer, String> a;
    public List<String> d;
    public Map<String, Object> e;
    public Map<String, Object> f;
    public Bundle g;

    public abstract boolean a(int requestCode, int resultCode, Intent data);
}
