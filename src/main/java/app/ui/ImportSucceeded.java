/*
 * Success outcome of DriverRepository.importDriver, wrapping the DriverInfo read back from the
 * final driver folder. Equality and hashing delegate to that DriverInfo.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Result of importing + validating a single driver archive.
 */
public final class ImportSucceeded extends AppUtils {

	public final DriverInfo driver;

	public ImportSucceeded(DriverInfo driver) {
		this.driver = driver;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImportSucceeded)) {
			return false;
		}
		ImportSucceeded other = (ImportSucceeded) o;
		if (!Intrinsics.areEqual(driver, other.driver)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return driver.hashCode();
	}

	@Override
	public final String toString() {
		return "Imported(driver=" + driver + ")";
	}
}
