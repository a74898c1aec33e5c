package app.ui;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevo.recomp.GameActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Supplies UI actions by kind. 0 builds a CaptureSession, 1 saves the overlay layout, 2 shows
 * quick settings, 3 toggles macro recording, 4 shows the menu, 5 shows the macro picker. Any other
 * kind asks to confirm exit.
 */
public final class ActionFactory implements d0.a_2 {
    public final int kind;
    public final GameActivity activity;

    public ActionFactory(GameActivity gameActivity, int n) {
        this.kind = n;
        this.activity = gameActivity;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                GameActivity gameActivity = this.activity;
                SettingsStore settingsStore = gameActivity.prefs;
                if (settingsStore == null) {
                    e0.c_2.g("prefs");
                    throw null;
                }
                // A missing prefs store ends in an exception, so a session is never built without
                // settings.
                return new CaptureSession(gameActivity, settingsStore);
            }
            case 1: {
                GameActivity gameActivity = this.activity;
                ControllerLayoutView controllerLayoutView = gameActivity.overlay;
                if (controllerLayoutView == null) {
                    e0.c_2.g("overlay");
                    throw null;
                }
                controllerLayoutView.getLayout().save(gameActivity);
                return T.e_2.c;
            }
            case 2: {
                int n = GameActivity.initState;
                this.activity.showQuickSettings();
                return T.e_2.c;
            }
            case 3: {
                GameActivity gameActivity = this.activity;
                int n = GameActivity.initState;
                ArrayList events = MacroRecorder.recordedEvents;
                // The first press starts recording. A press while recording is active opens a
                // naming dialog instead.
                if (!MacroRecorder.recording) {
                    MacroRecorder.startRecording();
                    gameActivity.refreshMacroButton();
                    String string = gameActivity.getString(2131558610);
                    e0.c_2.d(string, "getString(...)");
                    gameActivity.showStatus(string);
                    return T.e_2.c;
                }
                TextView view = new EditText(gameActivity);
                view.setHint(gameActivity.getString(2131558604));
                // Existing macro names are collected so the suggested name never repeats a stored
                // one.
                Set set = U.j_2.f0(MacroRecorder.listMacros(gameActivity));
                FileOrFormatFunction fileOrFormatFunction = new FileOrFormatFunction(3);
                l0.h_2 generator = new l0.h_2(0);
                Iterator iterator = new l0.b_2(generator, fileOrFormatFunction).iterator();
                // First "macroN" name that is not taken yet.
                String string2;
                // Candidates are tried in sequence order until one is free. If the sequence runs
                // out, NoSuchElementException is thrown.
                do {
                    if (iterator.hasNext()) continue;
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                } while (set.contains(string2 = "macro" + ((Integer) iterator.next()).intValue()));
                view.setText(string2);
                view.setSelectAllOnFocus(true);
                view.setSingleLine();
                LinearLayout linearLayout = new LinearLayout(gameActivity);
                linearLayout.setPadding(gameActivity.dp(20), gameActivity.dp(8), gameActivity.dp(20), 0);
                linearLayout.addView(view, new LinearLayout.LayoutParams(-1, -2));
                f.g alertBuilder = new f.g(gameActivity);
                int n2 = 2131558605;
                alertBuilder.f(n2);
                String string3 = U.j_2.W(MacroRecorder.listMacros(gameActivity), ", ", null, null, null, 62);
                // With no saved macros the list shows "-" instead of a blank gap.
                if (string3.length() == 0) {
                    string3 = "-";
                }
                Object[] objectArray = new Object[]{string3};
                String string4 = gameActivity.getString(2131558603, objectArray);
                f.c_2 alertParams = (f.c_2) alertBuilder.b;
                alertParams.f = string4;
                alertParams.s = linearLayout;
                alertParams.m = false;
                ConfirmActionListener onClickListener = new ConfirmActionListener(view, gameActivity, 1);
                alertBuilder.e(2131558611, onClickListener);
                int n3 = 2131558460;
                DialogClickListener onClickListener2 = new DialogClickListener(gameActivity, 2);
                alertBuilder.d(n3, onClickListener2);
                DismissActionListener onDismissListener = new DismissActionListener(1, gameActivity);
                ((f.c_2) alertBuilder.b).n = onDismissListener;
                alertBuilder.g();
                return T.e_2.c;
            }
            case 4: {
                int n = GameActivity.initState;
                this.activity.showMenu();
                return T.e_2.c;
            }
            case 5: {
                int n = GameActivity.initState;
                this.activity.showMacroPicker();
                return T.e_2.c;
            }
            default: {
                int n = GameActivity.initState;
                this.activity.confirmExit();
                return T.e_2.c;
            }
        }
    }
}
