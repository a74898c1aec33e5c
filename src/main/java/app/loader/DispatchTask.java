/*
 * Runnable whose kind selects one of three deferred actions. Kind 0 forwards a message to an
 * AssetLoader's listener. Kind 1 delivers a synchronous result to a result registry. Any other
 * kind reports an intent-sender failure to a registry as a cancelled result. Target and payload
 * are cast by kind, so a mismatched pair makes run throw ClassCastException.
 */
package app.loader;

import androidx.activity.ResultRegistryState;
import androidx.activity.result.contract.ActivityResultContract;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import result.CallbackEntry;
import androidx.activity.result.ActivityResultCallback;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final int code;
    public final Object target;
    public final Object payload;

    public DispatchTask(Object target, int code, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((AssetLoader) this.target).listener.onMessage(code, (Serializable) this.payload);
                return;
            case 1:
                ResultRegistryState registry = (ResultRegistryState) this.target;
                Intrinsics.checkNotNullParameter(registry, "this$0");
                ActivityResultContract.SynchronousResult syncResult = (ActivityResultContract.SynchronousResult) this.payload;
                Object value = syncResult.getValue();
                // rcToKey maps the request code to the key it was registered under.
                String key = (String) registry.rcToKey.get(code);
                // A code with no key is dropped silently.
                if (key == null) {
                    return;
                }
                CallbackEntry entry = (CallbackEntry) registry.keyToCallback.get(key);
                ActivityResultCallback callback = entry != null ? entry.callback : null;
                // Without a callback, the payload is kept in the parsed pending results under the
                // key, and the key is removed from the pending results.
                if (callback == null) {
                    registry.pendingResults.remove(key);
                    registry.parsedPendingResults.put(key, value);
                    return;
                } else if (registry.launchedKeys.remove(key)) {
                    callback.onActivityResult(value);
                    return;
                } else {
                    return;
                }
            default:
                ResultRegistryState launchingRegistry = (ResultRegistryState) this.target;
                Intrinsics.checkNotNullParameter(launchingRegistry, "this$0");
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) this.payload;
                Intrinsics.checkNotNullParameter(exception, "$e");
                // The failure arrives as RESULT_CANCELED with the exception attached under the
                // send-intent-exception extra of an intent-sender-request action, and it goes
                // through the registry's normal dispatchResult path.
                launchingRegistry.dispatchResult(code, Activity.RESULT_CANCELED, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception));
        }
    }
}
