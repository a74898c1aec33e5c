/*
 * Reads and writes app settings in the application's private SharedPreferences file "pes17", one
 * getter or setter per key. Getters supply defaults for missing keys and clamp numbers into fixed
 * ranges. Several getters fall back to the older keys cap30, dynamicScale or showStats when the
 * newer key is absent. Setters write with apply, so a change is visible to later reads at once and
 * reaches disk asynchronously.
 */
package app.ui;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SettingsStore {
    public final SharedPreferences prefs;

    public SettingsStore(AppCompatActivity activityContext) {
        // The application context is used, so the store keeps no reference to the activity. Mode 0
        // is MODE_PRIVATE.
        SharedPreferences sharedPreferences = activityContext.getApplicationContext().getSharedPreferences("pes17", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }

    public final boolean isDeveloperToolsEnabled() {
        return this.prefs.getBoolean("developerTools", false);
    }

    public final String getDriverDirectory() {
        String string = this.prefs.getString("driverDirectory", "");
        // A stored null comes back as an empty string.
        return string == null ? "" : string;
    }

    public final int getFpsLimit() {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences.contains("fpsLimit")) {
            // A stored 120 reads as 60 and a stored 15 as 30. Without fpsLimit, the old cap30 flag
            // gives 30 when true and 60 otherwise.
            return RangesKt.coerceIn(sharedPreferences.getInt("fpsLimit", 60), 30, 60);
        }
        return sharedPreferences.getBoolean("cap30", false) ? 30 : 60;
    }

    public final boolean isFrameGenerationExperimental() {
        return this.prefs.getBoolean("frameGenerationExperimental", false);
    }

    public final float getFsrSharpness() {
        // The default is 0.2; a stored 3.5 reads as 2.0.
        return RangesKt.coerceIn(this.prefs.getFloat("fsrSharpness", 0.2f), 0.0f, 2.0f);
    }

    public final String getGameDirectory() {
        String string = this.prefs.getString("gameDirectory", "");
        return string == null ? "" : string;
    }

    public final boolean isGamepadEnabled() {
        return this.prefs.getBoolean("gamepad", true);
    }

    public final boolean isHeatScale() {
        SharedPreferences sharedPreferences = this.prefs;
        // If heatScale is absent, the value of dynamicScale is used; if both are absent, the
        // result is false.
        return sharedPreferences.getBoolean("heatScale", sharedPreferences.getBoolean("dynamicScale", false));
    }

    public final int getHudLevel() {
        SharedPreferences sharedPreferences = this.prefs;
        // If hudLevel is absent, it is 2 when showStats is true or missing and 0 when showStats is
        // false; a stored 7 reads as 3.
        return RangesKt.coerceIn(sharedPreferences.getInt("hudLevel", sharedPreferences.getBoolean("showStats", true) ? 2 : 0), 0, 3);
    }

    public final boolean isButtonStylePlaystation() {
        // Any value except exactly "xbox", including a missing key, counts as the PlayStation
        // style.
        return !Intrinsics.areEqual(this.prefs.getString("buttonStyle", "playstation"), "xbox");
    }

    public final boolean isPrefer60Hz() {
        return this.prefs.getBoolean("prefer60Hz", true);
    }

    public final String getPerformancePreset() {
        String string = this.prefs.getString("performancePreset", "");
        return string == null ? "" : string;
    }

    public final int getRenderScale() {
        // The default is 1 and values are kept within 1 to 3.
        return RangesKt.coerceIn(this.prefs.getInt("renderScale", 1), 1, 3);
    }

    public final float getResolutionScale() {
        float scale = this.prefs.getFloat("resolutionScale", 0.0f);
        // A missing, zero or negative value reads as 1.0; there is no upper bound.
        if (scale <= 0.0f) {
            return 1.0f;
        }
        return scale;
    }

    public final int getSceneScale() {
        // The default is 75; a stored 40 reads as 50.
        return RangesKt.coerceIn(this.prefs.getInt("sceneScale", 75), 50, 100);
    }

    public final int getTextureBudgetMB() {
        // Returned unclamped, with 0 when the key is missing.
        return this.prefs.getInt("textureBudgetMB", 0);
    }

    public final boolean isTouchControls() {
        return this.prefs.getBoolean("touchControls", true);
    }

    public final void setDriverDirectory(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.prefs.edit().putString("driverDirectory", value).apply();
    }

    public final void setDriverLibrary(String value) {
        this.prefs.edit().putString("driverLibrary", value).apply();
    }

    public final void setFpsLimit(int fps) {
        // Clamped to the same range as getFpsLimit, so a read after this write returns the stored
        // value. Once fpsLimit exists, cap30 is no longer consulted.
        this.prefs.edit().putInt("fpsLimit", RangesKt.coerceIn(fps, 30, 60)).apply();
    }

    public final void setGameDirectory(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.prefs.edit().putString("gameDirectory", value).apply();
    }

    public final void setPendingFolder(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.prefs.edit().putString("pendingFolder", value).apply();
    }

    public final void setPerformancePreset(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.prefs.edit().putString("performancePreset", value).apply();
    }

    public final void setSceneScale(int percent) {
        // Clamped to the same 50 to 100 range as the getter.
        this.prefs.edit().putInt("sceneScale", RangesKt.coerceIn(percent, 50, 100)).apply();
    }
}
