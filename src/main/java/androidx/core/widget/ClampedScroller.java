package androidx.core.widget;

/**
 * Stand-in for androidx.core.widget.AutoScrollHelper.ClampedScroller (private in the library):
 * the stop time is -1 while running; getValueAt(now) is the ramp value at a time.
 */
public final class ClampedScroller {
    public long startTime = Long.MIN_VALUE;
    public long deltaTime;
    public long stopTime = -1L;
    public float stopValue;
    public int effectiveRampDown;
    public float targetVelocityY;
    public int rampUpDuration;

    public float getValueAt(long currentTime) {
        if (currentTime < this.startTime) {
            return 0.0f;
        }
        if (this.stopTime < 0L || currentTime < this.stopTime) {
            return 0.5f * clamp((currentTime - this.startTime) / (float) this.rampUpDuration);
        }
        return (1.0f - this.stopValue) + this.stopValue * clamp((currentTime - this.stopTime) / (float) this.effectiveRampDown);
    }

    private static float clamp(float value) {
        return value > 1.0f ? 1.0f : (value < 0.0f ? 0.0f : value);
    }
}
