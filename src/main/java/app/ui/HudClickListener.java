/*
 * Handles taps on the in-game HUD and its buttons, choosing the action by kind. Kinds 1 and 2 run
 * identical steps: clear hudExpanded, hide the expanded card and show the stats line. Kind 0 does
 * the reverse, but only when developer tools are enabled in prefs; otherwise the tap changes
 * nothing. Kind 3 builds a console-command dialog with a text input and a scrolling row of quick
 * buttons. Each quick button gets the input field and one command, and the Run button passes the
 * same input field to a KeyboardClickListener.
 */
package app.ui;

import android.graphics.Color;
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
                gameActivity.showMenu();
                return;
            }
            case 3: {
                // The dialog content has 16 at the sides, 12 on top and 8 at the bottom, each
                // passed through dp. The same 8 also sets the gap above the button row.
                int padLeft = gameActivity.dp(16);
                // 12 is reused as the input's left and right padding, with 10 above and below.
                int inputPadding = 12;
                int padTop = gameActivity.dp(12);
                int padRight = gameActivity.dp(16);
                int gap = 8;
                int padBottom = gameActivity.dp(gap);
                LinearLayout content = new LinearLayout(gameActivity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(padLeft, padTop, padRight, padBottom);
                EditText input = new EditText(gameActivity);
                input.setHint("e.g. god, give all, cg_fov 85, cg_drawFPS 1...");
                input.setTextColor(Color.WHITE);
                input.setHintTextColor(Color.GRAY);
                input.setPadding(gameActivity.dp(inputPadding), gameActivity.dp(10), gameActivity.dp(inputPadding), gameActivity.dp(10));
                content.addView(input);
                HorizontalScrollView scroller = new HorizontalScrollView(gameActivity);
                // With fillViewport set, the row stretches to the full width when the buttons fit,
                // and a wider row scrolls sideways.
                scroller.setFillViewport(true);
                scroller.setPadding(0, gameActivity.dp(gap), 0, 0);
                LinearLayout buttonRow = new LinearLayout(gameActivity);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                // Quick buttons: console command and its button label.
                Pair[] quickCommands = new Pair[]{new Pair("cg_fov 85", "Ultrawide (85\u00b0)"), new Pair("cg_fov 65", "Default (65\u00b0)"), new Pair("cg_drawFPS 1", "Show FPS"), new Pair("god", "God Mode"), new Pair("give all", "All Weapons"), new Pair("ufo", "UFO / Fly"), new Pair("r_fullbright 1", "Full Bright"), new Pair("cg_drawGun 0", "Hide Gun")};
                // Buttons are added in array order, so Ultrawide comes first and Hide Gun last.
                for (Pair pair : (List<Pair>) CollectionsKt.listOf(quickCommands)) {
                    String command = (String)pair.getFirst();
                    String label = (String)pair.getSecond();
                    Button button = new Button(gameActivity);
                    button.setText(label);
                    // Small text, 85 % alpha and low minimum sizes keep the eight buttons compact
                    // within one scrolling row.
                    button.setTextSize(9.5f);
                    button.setAlpha(0.85f);
                    button.setPadding(gameActivity.dp(8), gameActivity.dp(2), gameActivity.dp(8), gameActivity.dp(2));
                    button.setMinHeight(gameActivity.dp(28));
                    button.setMinWidth(gameActivity.dp(48));
                    // Each button's listener holds the shared input field and its own command
                    // string, with kind 0.
                    button.setOnClickListener(new ViewActionClickListener(input, command, 0));
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only an end margin is set, so the buttons are 6 apart and the last one also
                    // has 6 after it.
                    layoutParams.setMarginEnd(gameActivity.dp(6));
                    buttonRow.addView(button, layoutParams);
                }
                scroller.addView(buttonRow);
                content.addView(scroller);
                AlertDialog.Builder consoleDialog = new AlertDialog.Builder(gameActivity);
                consoleDialog.setTitle("IW4 Console Command");
                consoleDialog.setView(content);
                // Run receives the input field rather than its text, with kind 1.
                KeyboardClickListener runListener = new KeyboardClickListener(input, 1);
                String runLabel = "Run";
                consoleDialog.setPositiveButton(runLabel, runListener);
                // Cancel has no listener.
                consoleDialog.setNegativeButton(android.R.string.cancel, null);
                consoleDialog.show();
                return;
            }
            case 2: {
                // hudExpanded is cleared first, then the card is hidden and the stats line shown.
                // This branch matches kind 1 step for step.
                gameActivity.hudExpanded = false;
                View expandedCard = gameActivity.hudExpandedCard;
                if (expandedCard == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                }
                expandedCard.setVisibility(View.GONE);
                TextView textView = gameActivity.statsText;
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                // This throw runs only if statsText was never set. By then hudExpanded is already
                // false and the card hidden, so the HUD is left half collapsed.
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
                expandedCard.setVisibility(View.GONE);
                TextView textView = gameActivity.statsText;
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("statsText");
                throw null;
            }
            // Kind 0 leaves the switch and runs the expand steps below.
            case 0: 
        }
        SettingsStore settingsStore = gameActivity.prefs;
        if (settingsStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // With developer tools off, the tap returns before any state changes, so the HUD stays
        // collapsed.
        if (!settingsStore.isDeveloperToolsEnabled()) return;
        // The flag is set before the views change. The stats line is hidden and the expanded card
        // shown, the reverse of kinds 1 and 2.
        gameActivity.hudExpanded = true;
        TextView textView = gameActivity.statsText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statsText");
            throw null;
        }
        textView.setVisibility(View.GONE);
        View expandedCard = gameActivity.hudExpandedCard;
        if (expandedCard != null) {
            expandedCard.setVisibility(View.VISIBLE);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
        throw null;
    }
}
