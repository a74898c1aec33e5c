package app.ui;

/**
 * Device and preset quality tiers, declared from lowest to highest: compareTo and ordinal() rely on
 * this order, and name() is what gets stored.
 */
public enum QualityLevel {
    LOW,
    MEDIUM,
    HIGH
}
