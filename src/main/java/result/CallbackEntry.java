package result;

import androidx.activity.result.ActivityResultCallback;

/**
 * Stand-in for ActivityResultRegistry.CallbackAndContract (package-private in the library): the
 * callback registered under a key.
 */
public final class CallbackEntry {
    public ActivityResultCallback callback;
}
