/*
 * The four kinds a control element can be: button, trigger, stick or look.
 */
package app.ui;

public enum ControlKind {
    BUTTON,
    TRIGGER,
    STICK,
    LOOK;
}
