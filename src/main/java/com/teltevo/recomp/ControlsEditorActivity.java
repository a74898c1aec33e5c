/*
 * Runs a full-screen editor for the on-screen controller layout, building its views in code
 * instead of from a layout resource. onCreate stacks a centred hint and a ControllerLayoutView
 * that fills the frame, loads the stored layout into that view and hooks its edit and selection
 * callbacks. It then switches the view to editing mode and shows an OverlayPanel bound to the same
 * frame and view. onPause writes the edited layout back, and onResume hides the system bars each
 * time the screen returns.
 */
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

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ControlsEditorActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    public OverlayPanel controlsPanel;
    public ControllerLayoutView overlay;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("pes17", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        FrameLayout root = new FrameLayout(this);
        // Opaque dark green background for the frame (red 18, green 58, blue 34).
        root.setBackgroundColor(Color.rgb(18, 58, 34));
        TextView textView = new TextView(this);
        textView.setText(R.string.editor_rotate_hint);
        // White at alpha 150 of 255, about 59% opaque, so the hint stays faint.
        textView.setTextColor(Color.argb(150, 255, 255, 255));
        // setTextSize with only a float is in scale-independent pixels, so this is 13sp.
        textView.setTextSize(13.0f);
        textView.setGravity(Gravity.CENTER);
        // The hint sits centred in the frame.
        root.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ControllerLayoutView createdOverlay = new ControllerLayoutView(this);
        this.overlay = createdOverlay;
        // The view starts with the layout AppUtils loads for this context; onPause later saves
        // whatever getLayout returns.
        createdOverlay.setLayout(AppUtils.loadControlLayout(this));
        ControllerLayoutView styledOverlay = this.overlay;
        // Each later step reads the field again; every else branch throws an
        // UninitializedPropertyAccessException naming "overlay" or "panel".
        if (styledOverlay != null) {
            // Any stored value other than "xbox" selects PlayStation style, and a missing key
            // falls back to "playstation". For example, "xbox" gives false and no stored value
            // gives true.
            styledOverlay.setPlayStation(!Intrinsics.areEqual(prefs.getString("buttonStyle", "playstation"), "xbox"));
            ControllerLayoutView editedOverlay = this.overlay;
            if (editedOverlay != null) {
                editedOverlay.setOnLayoutEdited(new EditorTask(this, 0));
                ControllerLayoutView selectingOverlay = this.overlay;
                if (selectingOverlay != null) {
                    selectingOverlay.setOnSelectionChanged(new SettingUpdater(5, this));
                    ControllerLayoutView addedOverlay = this.overlay;
                    if (addedOverlay != null) {
                        // Adding the overlay after the hint makes it draw on
                        // top of the hint.
                        root.addView(addedOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        setContentView(root);
                        ControllerLayoutView panelOverlay = this.overlay;
                        if (panelOverlay != null) {
                            // Built after setContentView, so the root frame it receives is already
                            // the content view; a second EditorTask with code 1 is its callback.
                            this.controlsPanel = new OverlayPanel(this, root, panelOverlay, new EditorTask(this, 1));
                            ControllerLayoutView editingOverlay = this.overlay;
                            if (editingOverlay != null) {
                                editingOverlay.setEditing(true);
                                OverlayPanel panel = this.controlsPanel;
                                if (panel != null) {
                                    panel.show();
                                    // Passing this activity as lifecycle owner ties the back
                                    // callback to its lifecycle, so it is removed when the
                                    // activity is destroyed.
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
        ControllerLayoutView overlay = this.overlay;
        if (overlay != null) {
            // Saving on every pause keeps edits when the user leaves, rotates or backgrounds the
            // screen.
            overlay.getLayout().save(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("overlay");
            throw null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Lets content draw behind the system bars, so the editor uses the whole display once they
        // are hidden.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        // A swipe from the edge reveals the bars temporarily, and they hide again without another
        // call.
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // layoutInDisplayCutoutMode exists only from API level 28, which is why the version is
        // checked.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The modified attributes take effect only once they are passed back through
            // setAttributes.
            getWindow().setAttributes(attributes);
        }
    }
}
