/*
 * Immutable value of five graphics settings, compared field by field. Its hashCode and toString
 * also include two fixed settings, heatScale true and loadScale false, that are not stored. As a
 * result, two presets are equal exactly when the five stored fields match.
 */
package app.ui;

public final class GraphicsPreset {
    public final int sceneScalePercent;
    public final boolean multisampling;
    public final boolean fsr;
    public final int fpsLimit;
    public final boolean lowMemory;

    public GraphicsPreset(int sceneScalePercent, boolean multisampling, boolean fsr, int fpsLimit, boolean lowMemory) {
        this.sceneScalePercent = sceneScalePercent;
        this.multisampling = multisampling;
        this.fsr = fsr;
        this.fpsLimit = fpsLimit;
        this.lowMemory = lowMemory;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GraphicsPreset)) return false;
        GraphicsPreset that = (GraphicsPreset) other;
        if (this.sceneScalePercent != that.sceneScalePercent) return false;
        if (this.multisampling != that.multisampling) return false;
        if (this.fsr != that.fsr) return false;
        if (this.fpsLimit != that.fpsLimit) return false;
        if (this.lowMemory != that.lowMemory) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with the usual 31 multiplier, in declaration order.
        int h = Integer.hashCode(this.sceneScalePercent);
        h = h * 31 + Boolean.hashCode(this.multisampling);
        h = h * 31 + Boolean.hashCode(this.fsr);
        h = h * 31 + Integer.hashCode(this.fpsLimit);
        h = h * 31 + Boolean.hashCode(this.lowMemory);
        // These constants match the heatScale and loadScale values printed by toString. They
        // change every hash the same way, so equal presets still hash equally.
        h = h * 31 + Boolean.hashCode(true);
        h = h * 31 + Boolean.hashCode(false);
        return h;
    }

    @Override
    public final String toString() {
        return "Preset(sceneScalePercent=" + this.sceneScalePercent + ", multisampling=" + this.multisampling + ", fsr=" + this.fsr + ", fpsLimit=" + this.fpsLimit + ", lowMemory=" + this.lowMemory + ", heatScale=true, loadScale=false)";
    }
}
