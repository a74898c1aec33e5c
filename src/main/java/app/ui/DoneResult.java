/*
 * Success case of the AppUtils result family, wrapping the DriverInfo that was produced. Equality
 * and hash follow the driver alone, so two results for equal drivers compare equal. JobRunnable
 * kind 0 selects this driver and toasts its name.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class DoneResult extends AppUtils {
    public final DriverInfo driver;

    public DoneResult(DriverInfo driver) {
        this.driver = driver;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DoneResult)) {
            return false;
        }
        DoneResult doneResult = (DoneResult) obj;
        if (Intrinsics.areEqual(this.driver, doneResult.driver)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.driver.hashCode();
    }

    @Override
    public final String toString() {
        return "Done(driver=" + this.driver + ")";
    }
}
