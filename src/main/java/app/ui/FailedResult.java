/*
 * Failure case of the AppUtils result family, carrying a reason text that JobRunnable kind 0 shows
 * in a long toast. The constructor rejects a null reason, so hashCode and toString can use it
 * without checks; equality compares the reason strings.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class FailedResult extends AppUtils {
    public final String reason;

    public FailedResult(String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailedResult)) {
            return false;
        }
        FailedResult failedResult = (FailedResult) obj;
        if (Intrinsics.areEqual(this.reason, failedResult.reason)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(reason=" + this.reason + ")";
    }
}
