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
}
