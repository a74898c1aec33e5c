/*
 * Failure outcome of DriverRepository.importDriver, carrying the text to show. Equality, hashing
 * and the Failed(reason=...) form depend on reason alone.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Result of importing + validating a single driver archive.
 */
public final class ImportFailed extends AppUtils {

	/**
	 * A localized resource string, an API-level message or an exception's own message; never null.
	 */
	public final String reason;

	public ImportFailed(String reason) {
		Intrinsics.checkNotNullParameter(reason, "reason");
		this.reason = reason;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImportFailed)) {
			return false;
		}
		ImportFailed other = (ImportFailed) o;
		if (!Intrinsics.areEqual(reason, other.reason)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return reason.hashCode();
	}

	@Override
	public final String toString() {
		return "Failed(reason=" + reason + ")";
	}
}
