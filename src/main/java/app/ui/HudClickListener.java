package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.GameActivity;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler by kind. 0 expands the HUD card, 1 and 2 collapse it, 3 opens the console-command
 * dialog. Any other kind opens the in-game menu.
 */
public final class HudClickListener implements View.OnClickListener {
    public final int kind;
    public final GameActivity activity;

    public HudClickListener(GameActivity gameActivity, int n) {
        this.kind = n;
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(View view) {
        GameActivity gameActivity = this.activity;
        switch (this.kind) {
            default: {
                int n = GameActivity.initState;
                gameActivity.showMenu();
                return;
            }
            case 3: {
                int n = GameActivity.initState;
                int n3 = gameActivity.dp(16);
                int n4 = 12;
                int n5 = gameActivity.dp(12);
                int n6 = gameActivity.dp(16);
                int n7 = 8;
                int n8 = gameActivity.dp(n7);
                LinearLayout linearLayout = new LinearLayout(gameActivity);
                // Orientation 1 is vertical: the edit field sits above the button strip.
                linearLayout.setOrientation(1);
                linearLayout.setPadding(n3, n5, n6, n8);
                EditText editText = new EditText(gameActivity);
                editText.setHint("e.g. god, give all, cg_fov 85, cg_drawFPS 1...");
                // -1 is opaque white text and -7829368 is the platform gray used for the hint.
                editText.setTextColor(-1);
                editText.setHintTextColor(-7829368);
                editText.setPadding(gameActivity.dp(n4), gameActivity.dp(10), gameActivity.dp(n4), gameActivity.dp(10));
                linearLayout.addView(editText);
                HorizontalScrollView view2 = new HorizontalScrollView(gameActivity);
                // The button row scrolls sideways when it is wider than the dialog.
                view2.setFillViewport(true);
                view2.setPadding(0, gameActivity.dp(n7), 0, 0);
                LinearLayout linearLayout2 = new LinearLayout(gameActivity);
                // Orientation 0 is horizontal, one button after another.
                linearLayout2.setOrientation(0);
                // Quick buttons: console command and its button label.
                Pair[] menuItemArray = new Pair[]{new Pair("cg_fov 85", "Ultrawide (85\u00b0)"), new Pair("cg_fov 65", "Default (65\u00b0)"), new Pair("cg_drawFPS 1", "Show FPS"), new Pair("god", "God Mode"), new Pair("give all", "All Weapons"), new Pair("ufo", "UFO / Fly"), new Pair("r_fullbright 1", "Full Bright"), new Pair("cg_drawGun 0", "Hide Gun")};
                for (Pair pair : (List<Pair>) CollectionsKt.listOf(menuItemArray)) {
                    String string = (String)pair.getFirst();
                    String string2 = (String)pair.getSecond();
                    Button button = new Button(gameActivity);
                    button.setText(string2);
                    button.setTextSize(9.5f);
                    button.setAlpha(0.85f);
                    button.setPadding(gameActivity.dp(8), gameActivity.dp(2), gameActivity.dp(8), gameActivity.dp(2));
                    button.setMinHeight(gameActivity.dp(28));
                    button.setMinWidth(gameActivity.dp(48));
                    // Each button gets its own command string together with the edit field.
                    button.setOnClickListener(new ViewActionClickListener(editText, string, 0));
                    // -2 is WRAP_CONTENT for both width and height.
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.setMarginEnd(gameActivity.dp(6));
                    linearLayout2.addView(button, layoutParams);
                }
                view2.addView(linearLayout2);
                linearLayout.addView(view2);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(gameActivity);
                alertBuilder.setTitle("IW4 Console Command");
                alertBuilder.setView(linearLayout);
                // "Run" is handled by KeyboardClickListener, which receives the edit field.
                KeyboardClickListener onClickListener2 = new KeyboardClickListener(editText, 1);
                String string = "Run";
                alertBuilder.setPositiveButton(string, onClickListener2);
                // 17039360 is android.R.string.cancel. It has no listener.
                alertBuilder.setNegativeButton(17039360, null);
                alertBuilder.show();
                return;
            }
            case 2: {
                // Kinds 1 and 2 behave the same: hide the card (8 is GONE) and show the stats line
                // (0 is VISIBLE).
                gameActivity.hudExpanded = false;
                View expandedCard = gameActivity.hudExpandedCard;
                if (expandedCard == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                }
                expandedCard.setVisibility(8);
                TextView textView = gameActivity.statsText;
                if (textView != null) {
                    textView.setVisibility(0);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("statsText");
                throw null;
            }
            case 1: {
                gameActivity.hudExpanded = false;
                View expandedCard = gameActivity.hudExpandedCard;
                if (expandedCard == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                }
                expandedCard.setVisibility(8);
                TextView textView = gameActivity.statsText;
                if (textView != null) {
                    textView.setVisibility(0);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("statsText");
                throw null;
            }
            case 0: 
        }
        SettingsStore settingsStore = gameActivity.prefs;
        if (settingsStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // Expanding does nothing unless developer tools are enabled.
        if (!settingsStore.isDeveloperToolsEnabled()) return;
        // The expanded card replaces the stats line: the line goes GONE and the card becomes
        // VISIBLE.
        gameActivity.hudExpanded = true;
        TextView textView = gameActivity.statsText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statsText");
            throw null;
        }
        textView.setVisibility(8);
        View expandedCard = gameActivity.hudExpandedCard;
        if (expandedCard != null) {
            expandedCard.setVisibility(0);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
        throw null;
    }
}
