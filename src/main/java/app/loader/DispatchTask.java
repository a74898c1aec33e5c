package app.loader;

import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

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
                ActivityResultRegistry this_ = (ActivityResultRegistry) this.target;
                Intrinsics.checkNotNullParameter(this_, "this$0");
                ActivityResultContract.SynchronousResult targetHolder = (ActivityResultContract.SynchronousResult) this.payload;
                Object obj = targetHolder.getValue();
                // An index with no key is dropped silently. Without a callback, the payload is
                // kept as a pending result under the key; otherwise the callback gets it.
                this_.dispatchResult(index, obj);
                return;
            default:
                ActivityResultRegistry this_2 = (ActivityResultRegistry) this.target;
                Intrinsics.checkNotNullParameter(this_2, "this$0");
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.payload;
                Intrinsics.checkNotNullParameter(sendIntentException, "$e");
                // A failed IntentSender launch is reported as result code 0, the cancelled code,
                // with the exception attached as an extra.
                this_2.dispatchResult(index, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
        }
    }
}
