/*
 * Two preset tags, RECOMMENDED and PURPLE, with no fields or behaviour.
 */
package app.ui;

public enum PresetTag {
    RECOMMENDED,
    PURPLE
}
