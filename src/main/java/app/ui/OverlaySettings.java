package app.ui;

/**
 * Mutable holder filled by SettingUpdater and SeekBarListener. scale and opacityPercent are
 * percentages.
 */
public final class OverlaySettings {
    public int scale;
    public int alpha;
    public boolean showFps;
    public boolean showStats;
    public int opacityPercent;
    public boolean compact;
    public boolean autoHide;
    public boolean showHud;
    public String label;
}
