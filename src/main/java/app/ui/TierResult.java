/*
 * Immutable value pairing a quality tier with the device specs and a reason text, which must be
 * non-null at construction. equals compares tier by identity and the other two with null-tolerant
 * equality. hashCode calls hashCode on tier and specs directly, so both must be non-null when a
 * result is hashed.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class TierResult {
    public final QualityLevel tier;
    public final DeviceSpecs specs;
    public final String reason;

    public TierResult(QualityLevel tier, DeviceSpecs specs, String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.tier = tier;
        this.specs = specs;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TierResult)) return false;
        TierResult object = (TierResult) other;
        if (this.tier != object.tier) return false;
        if (!Intrinsics.areEqual(this.specs, object.specs)) return false;
        if (!Intrinsics.areEqual(this.reason, object.reason)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int h = this.tier.hashCode();
        h = h * 31 + this.specs.hashCode();
        h = h * 31 + this.reason.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "Result(tier=" + this.tier + ", specs=" + this.specs + ", reason=" + this.reason + ")";
    }
}
