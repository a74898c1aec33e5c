package E;

/**
 * Stand-in for androidx.core.widget.AutoScrollHelper.ClampedScroller (package-private in the
 * library): e start time, f last delta time, g stop time (-1 while running), h value at the stop,
 * i effective ramp-down, d target velocity; a(now) is the ramp value at a time.
 */
public final class a_2 {
    public long e = Long.MIN_VALUE;
    public long f;
    public long g = -1L;
    public float h;
    public int i;
    public float d;
    public int rampUpDuration;

    public float a(long currentTime) {
        if (currentTime < this.e) {
            return 0.0f;
        }
        if (this.g < 0L || currentTime < this.g) {
            return 0.5f * clamp((currentTime - this.e) / (float) this.rampUpDuration);
        }
        return (1.0f - this.h) + this.h * clamp((currentTime - this.g) / (float) this.i);
    }

    private static float clamp(float value) {
        return value > 1.0f ? 1.0f : (value < 0.0f ? 0.0f : value);
    }
}
