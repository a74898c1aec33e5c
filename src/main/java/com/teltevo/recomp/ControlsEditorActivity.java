package com.teltevo.recomp;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.ui.AppUtils;
import app.ui.BackCallbackRegistry;
import app.ui.ControllerLayoutView;
import app.ui.EditorTask;
import app.ui.OverlayPanel;
import app.ui.SettingUpdater;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Full-screen editor for the on-screen control layout. The layout is loaded when the screen is
 * created and saved on every pause.
 */
public final class ControlsEditorActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    public OverlayPanel controlsPanel;
    public ControllerLayoutView overlay;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Mode 0 is MODE_PRIVATE, so only this app can read the "pes17" preferences.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pes17", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.rgb(18, 58, 34));
        TextView textView = new TextView(this);
        textView.setText(R.string.editor_rotate_hint);
        // Alpha 150 of 255 makes the hint white text at about 59% opacity.
        textView.setTextColor(Color.argb(150, 255, 255, 255));
        textView.setTextSize(13.0f);
        // 17 is Gravity.CENTER, that is CENTER_HORIZONTAL (1) | CENTER_VERTICAL (16).
        textView.setGravity(17);
        // -2 is WRAP_CONTENT. The hint sits centred in the frame.
        frameLayout.addView(textView, new FrameLayout.LayoutParams(-2, -2, 17));
        ControllerLayoutView controllerLayoutView = new ControllerLayoutView(this);
        this.overlay = controllerLayoutView;
        controllerLayoutView.setLayout(AppUtils.loadControlLayout(this));
        ControllerLayoutView controllerLayoutView2 = this.overlay;
        if (controllerLayoutView2 != null) {
            // Any stored value other than exactly "xbox" selects PlayStation glyphs, including a
            // missing key, which reads as "playstation".
            controllerLayoutView2.setPlayStation(!Intrinsics.areEqual(sharedPreferences.getString("buttonStyle", "playstation"), "xbox"));
            ControllerLayoutView controllerLayoutView3 = this.overlay;
            if (controllerLayoutView3 != null) {
                controllerLayoutView3.setOnLayoutEdited(new EditorTask(this, 0));
                ControllerLayoutView controllerLayoutView4 = this.overlay;
                if (controllerLayoutView4 != null) {
                    controllerLayoutView4.setOnSelectionChanged(new SettingUpdater(5, this));
                    ControllerLayoutView controllerLayoutView5 = this.overlay;
                    if (controllerLayoutView5 != null) {
                        // -1 is MATCH_PARENT. Adding the overlay after the hint makes it draw on
                        // top of the hint.
                        frameLayout.addView(controllerLayoutView5, new FrameLayout.LayoutParams(-1, -1));
                        setContentView(frameLayout);
                        ControllerLayoutView controllerLayoutView6 = this.overlay;
                        if (controllerLayoutView6 != null) {
                            this.controlsPanel = new OverlayPanel(this, frameLayout, controllerLayoutView6, new EditorTask(this, 1));
                            ControllerLayoutView controllerLayoutView7 = this.overlay;
                            if (controllerLayoutView7 != null) {
                                // Editing is switched on before the panel is shown.
                                controllerLayoutView7.setEditing(true);
                                OverlayPanel overlayPanel = this.controlsPanel;
                                if (overlayPanel != null) {
                                    overlayPanel.show();
                                    getOnBackPressedDispatcher().addCallback(this, new BackCallbackRegistry(this, 0));
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("panel");
                                throw null;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("overlay");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("overlay");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("overlay");
            throw null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        ControllerLayoutView controllerLayoutView = this.overlay;
        if (controllerLayoutView != null) {
            // Saving on every pause keeps edits even when the activity is never resumed.
            controllerLayoutView.getLayout().save(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("overlay");
            throw null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so the system bars are hidden again after the
        // window returns.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        int sdk = Build.VERSION.SDK_INT;
        // Picks the insets controller by API level: 35 and up, 30 to 34, or the legacy path below
        // 30.
        WindowInsetsControllerCompat windowInsetsApi35 = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsApi35.hide(WindowInsetsCompat.Type.systemBars());
        // Hidden bars can still be revealed for a moment by swiping from the edge.
        windowInsetsApi35.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Cutout mode exists only from API 28. The changed attributes take effect only after they
        // are set back on the window.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }
}
