package androidx.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ActivityResultRegistry bookkeeping DispatchTask reads (the library keeps it
 * private or package-private).
 */
public abstract class ResultRegistryState {
    public Map<Integer, String> rcToKey;
    public List<String> launchedKeys;
    public Map<String, Object> keyToCallback;
    public Map<String, Object> parsedPendingResults;
    public Bundle pendingResults;

    public abstract boolean dispatchResult(int requestCode, int resultCode, Intent data);
}
