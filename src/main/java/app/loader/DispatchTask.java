package app.loader;

import androidx.activity.ResultRegistryState;
import androidx.activity.result.contract.ActivityResultContract;

import android.content.Intent;
import android.content.IntentSender;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import result.CallbackEntry;
import androidx.activity.result.ActivityResultCallback;

/**
 * Runs one of three deliveries chosen by kind; target and payload must have the types that branch
 * casts them to, or it fails with ClassCastException.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final int index;
    public final Object target;
    public final Object payload;

    public DispatchTask(Object arg1, int index, Object arg2, int kind) {
        this.kind = kind;
        this.target = arg1;
        this.index = index;
        this.payload = arg2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((AssetLoader) this.target).listener.onMessage(index, (Serializable) this.payload);
                return;
            case 1:
                ResultRegistryState this_ = (ResultRegistryState) this.target;
                Intrinsics.checkNotNullParameter(this_, "this$0");
                ActivityResultContract.SynchronousResult targetHolder = (ActivityResultContract.SynchronousResult) this.payload;
                Object obj = targetHolder.getValue();
                String str = (String) this_.rcToKey.get(index);
                // An index with no key is dropped silently.
                if (str == null) {
                    return;
                }
                CallbackEntry callerHolder = (CallbackEntry) this_.keyToCallback.get(str);
                ActivityResultCallback rVar = callerHolder != null ? callerHolder.callback : null;
                // Without a callback, the payload is kept in the parsed pending results under the
                // key, and the key is removed from the pending results.
                if (rVar == null) {
                    this_.pendingResults.remove(str);
                    this_.parsedPendingResults.put(str, obj);
                    return;
                } else if (this_.launchedKeys.remove(str)) {
                    rVar.onActivityResult(obj);
                    return;
                } else {
                    return;
                }
            default:
                ResultRegistryState this_2 = (ResultRegistryState) this.target;
                Intrinsics.checkNotNullParameter(this_2, "this$0");
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.payload;
                Intrinsics.checkNotNullParameter(sendIntentException, "$e");
                // A failed IntentSender launch is reported as result code 0, the cancelled code,
                // with the exception attached as an extra.
                this_2.dispatchResult(index, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
        }
    }
}
