/*
 * Maps an integer kind to one of several GameActivity actions behind Kotlin's no-argument function
 * interface, so one class can serve as several callbacks. Each call to invoke reads the activity's
 * state at that moment, not at construction. Kind 0 returns a new CaptureSession and every other
 * branch returns Unit. Kotlin late-init fields such as prefs and overlay must be set before the
 * matching kind runs, or invoke throws UninitializedPropertyAccessException. Kind 3 starts macro
 * recording on one call and opens the save-name dialog on the next.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.R;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

/**
 * Supplies UI actions by kind. 0 builds a CaptureSession, 1 saves the overlay layout, 2 starts
 * or stops a capture, 3 toggles macro recording, 4 shows the menu, 5 handles the dismiss of the
 * graphics dialog. Any other kind closes the layout editor.
 */
public final class ActionFactory implements Function0 {
    /**
     * Fixed at construction; invoke switches on it on every call.
     */
    public final int kind;
    public final GameActivity activity;

    public ActionFactory(GameActivity gameActivity, int n) {
        this.kind = n;
        this.activity = gameActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                GameActivity gameActivity = this.activity;
                SettingsStore settingsStore = gameActivity.prefs;
                // prefs is a Kotlin late-init property, so null here means it was never assigned,
                // and the call throws instead of passing null into CaptureSession.
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                return new CaptureSession(gameActivity, settingsStore);
            }
            case 1: {
                GameActivity gameActivity = this.activity;
                ControllerLayoutView controllerLayoutView = gameActivity.overlay;
                if (controllerLayoutView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                // Saves the layout the overlay view holds when the call runs, not one captured
                // when this factory was built.
                controllerLayoutView.getLayout().save(gameActivity);
                return Unit.INSTANCE;
            }
            case 2: {
                this.activity.toggleCapture();
                return Unit.INSTANCE;
            }
            case 3: {
                GameActivity gameActivity = this.activity;
                // The static recording flag picks the mode. When it is false, this call starts
                // recording and returns right after the toast. When it is true, control falls
                // through to the naming dialog.
                if (!MacroRecorder.recording) {
                    MacroRecorder.startRecording();
                    gameActivity.updateMacroButton();
                    String message = gameActivity.getString(R.string.macro_recording);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    gameActivity.showToast(message);
                    return Unit.INSTANCE;
                }
                TextView nameInput = new EditText(gameActivity);
                nameInput.setHint(gameActivity.getString(R.string.macro_name_hint));
                // Existing macro names are copied once into a set, so each candidate name below is
                // checked with a set lookup.
                Set takenNames = CollectionsKt.toSet(MacroRecorder.listMacros(gameActivity));
                FileOrFormatFunction increment = new FileOrFormatFunction(3);
                Integer first = 0;
                // The sequence starts at 0 and FileOrFormatFunction(3) produces each next value.
                // The loop keeps pulling values until "macro" plus the number is absent from
                // takenNames.
                Iterator numbers = SequencesKt.generateSequence(first, increment).iterator();
                // First "macroN" name that is not taken yet.
                String suggestedName;
                // If the sequence runs out before a free name turns up, hasNext is false and the
                // NoSuchElementException aborts the whole action before any dialog is built.
                do {
                    if (numbers.hasNext()) continue;
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                } while (takenNames.contains(suggestedName = "macro" + ((Integer) numbers.next()).intValue()));
                nameInput.setText(suggestedName);
                // With select-all on focus, typing replaces the suggested name at once instead of
                // appending to it.
                nameInput.setSelectAllOnFocus(true);
                nameInput.setSingleLine();
                LinearLayout content = new LinearLayout(gameActivity);
                content.setPadding(gameActivity.dp(20), gameActivity.dp(8), gameActivity.dp(20), 0);
                content.addView(nameInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                AlertDialog.Builder nameDialog = new AlertDialog.Builder(gameActivity);
                nameDialog.setTitle(R.string.macro_save_title);
                // listMacros is read a second time for the message. A limit of -1 means no
                // truncation, so every saved name is joined with commas.
                String savedNames = CollectionsKt.joinToString(MacroRecorder.listMacros(gameActivity), ", ", "", "", -1, "...", null);
                // An empty macro list joins to an empty string, which becomes a dash so the
                // message never shows a blank list.
                if (savedNames.length() == 0) {
                    savedNames = "-";
                }
                String prompt = gameActivity.getString(R.string.macro_saved_names, savedNames);
                nameDialog.setMessage(prompt);
                nameDialog.setView(content);
                // Back presses and outside taps cannot close the dialog, so it ends only through
                // Save or Discard, and either one also fires the dismiss listener.
                nameDialog.setCancelable(false);
                // The listener receives nameInput itself rather than its text, with kind 1.
                ConfirmActionListener saveListener = new ConfirmActionListener(nameInput, gameActivity, 1);
                nameDialog.setPositiveButton(R.string.macro_save, saveListener);
                GameDialogClickListener discardListener = new GameDialogClickListener(gameActivity, 2);
                // Discard uses GameDialogClickListener kind 2, which saves the recording under the
                // name discarded and then deletes discarded.macro from the macro directory.
                nameDialog.setNegativeButton(R.string.capture_discard, discardListener);
                DismissActionListener onDismiss = new DismissActionListener(1, gameActivity);
                nameDialog.setOnDismissListener(onDismiss);
                nameDialog.show();
                return Unit.INSTANCE;
            }
            case 4: {
                this.activity.showMenu();
                return Unit.INSTANCE;
            }
            case 5: {
                this.activity.onGraphicsDialogDismissed();
                return Unit.INSTANCE;
            }
            default: {
                this.activity.closeLayoutEditor();
                return Unit.INSTANCE;
            }
        }
    }
}
