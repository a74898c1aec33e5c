package app.ui;

/**
 * One recorded input state of a macro: the time in ms since the recording started, the port (0 to
 * 3 pads, 4 touch), the button mask, both triggers and both sticks. A .macro line holds the nine
 * fields in this order.
 */
public final class MacroEvent {
    public final long time;
    public final int port;
    public final int buttons;
    public final int leftTrigger;
    public final int rightTrigger;
    public final float leftX;
    public final float leftY;
    public final float rightX;
    public final float rightY;

    public MacroEvent(long time, int port, int buttons, int leftTrigger, int rightTrigger, float leftX, float leftY, float rightX, float rightY) {
        this.time = time;
        this.port = port;
        this.buttons = buttons;
        this.leftTrigger = leftTrigger;
        this.rightTrigger = rightTrigger;
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MacroEvent)) {
            return false;
        }
        MacroEvent other = (MacroEvent) o;
        return time == other.time && port == other.port && buttons == other.buttons
                && leftTrigger == other.leftTrigger && rightTrigger == other.rightTrigger
                && Float.compare(leftX, other.leftX) == 0 && Float.compare(leftY, other.leftY) == 0
                && Float.compare(rightX, other.rightX) == 0 && Float.compare(rightY, other.rightY) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(time);
        result = result * 31 + port;
        result = result * 31 + buttons;
        result = result * 31 + leftTrigger;
        result = result * 31 + rightTrigger;
        result = result * 31 + Float.hashCode(leftX);
        result = result * 31 + Float.hashCode(leftY);
        result = result * 31 + Float.hashCode(rightX);
        return result * 31 + Float.hashCode(rightY);
    }

    @Override
    public final String toString() {
        return "MacroEvent(time=" + time + ", port=" + port + ", buttons=" + buttons + ", leftTrigger=" + leftTrigger
                + ", rightTrigger=" + rightTrigger + ", leftX=" + leftX + ", leftY=" + leftY + ", rightX=" + rightX
                + ", rightY=" + rightY + ")";
    }
}
