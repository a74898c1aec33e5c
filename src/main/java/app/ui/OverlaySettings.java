package app.ui;

/**
 * Mutable holder filled by SettingUpdater and SeekBarListener. sceneScale is a percentage, fpsLimit
 * frames per second.
 */
public final class OverlaySettings {
    public int sceneScale;
    public int renderScale;
    public boolean lowMemory;
    public boolean multisampling;
    public int fpsLimit;
    public boolean crowd;
    public boolean heatScale;
    public boolean fsr;
    public String performancePreset;
}
