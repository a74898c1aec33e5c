package app.ui;

/**
 * What the tier detection read from the device: the GL renderer, the SoC name, the total memory in
 * MB, the number of fast CPU cores and the fastest core clock in MHz (0 when unknown).
 */
public final class DeviceSpecs {
    public final String gpu;
    public final String soc;
    public final long totalMemoryMB;
    public final int fastCores;
    public final int fastestMHz;

    public DeviceSpecs(String gpu, String soc, long totalMemoryMB, int fastCores, int fastestMHz) {
        this.gpu = gpu;
        this.soc = soc;
        this.totalMemoryMB = totalMemoryMB;
        this.fastCores = fastCores;
        this.fastestMHz = fastestMHz;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeviceSpecs)) return false;
        DeviceSpecs that = (DeviceSpecs) other;
        return java.util.Objects.equals(this.gpu, that.gpu)
                && java.util.Objects.equals(this.soc, that.soc)
                && this.totalMemoryMB == that.totalMemoryMB
                && this.fastCores == that.fastCores
                && this.fastestMHz == that.fastestMHz;
    }

    @Override
    public final int hashCode() {
        int h = java.util.Objects.hashCode(this.gpu);
        h = h * 31 + java.util.Objects.hashCode(this.soc);
        h = h * 31 + Long.hashCode(this.totalMemoryMB);
        h = h * 31 + Integer.hashCode(this.fastCores);
        h = h * 31 + Integer.hashCode(this.fastestMHz);
        return h;
    }

    @Override
    public final String toString() {
        return "DeviceSpecs(gpu=" + this.gpu + ", soc=" + this.soc + ", totalMemoryMB=" + this.totalMemoryMB + ", fastCores=" + this.fastCores + ", fastestMHz=" + this.fastestMHz + ")";
    }
}
