/*
 * Runs one of two jobs chosen by the constructor used. Kind 0 shows a modal single-line text-input
 * dialog on a GameActivity. Kind 1 replays recorded pad input events in passes on whatever thread
 * calls run. The five data fields are shared by both kinds and hold different types for each, so
 * each branch casts them the way its constructor filled them. Playback reads the static
 * MacroRecorder.playing flag to decide when to stop. In a finally block it releases every port's
 * inputs, clears playing and playbackThread, and passes a result string to the callback.
 */
package app.ui;

import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.NativeBridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class MacroRunnable implements Runnable {
    public final int kind;
    /**
     * Holds the GameActivity for kind 0 and a Set of port numbers for kind 1.
     */
    public final Object activityOrPorts;
    /**
     * Holds the dialog title String for kind 0 and the ArrayList of MacroEvent for kind 1.
     */
    public final Serializable titleOrEvents;
    /**
     * Holds the hint String for kind 0 and a Ref.LongRef with the per-pass interval in
     * milliseconds for kind 1.
     */
    public final Serializable hintOrInterval;
    /**
     * Holds the initial text for kind 0 and, for kind 1, a Function1 that receives the result
     * string.
     */
    public final Object initialOrCallback;
    /**
     * Holds the maximum text length for kind 0 and the number of passes for kind 1, where 0 means
     * repeat until stopped.
     */
    public final int limitOrLoops;

    public MacroRunnable(GameActivity activity, String title, String hint, String initial, int limit) {
        this.kind = 0;
        this.activityOrPorts = activity;
        this.titleOrEvents = title;
        this.hintOrInterval = hint;
        this.initialOrCallback = initial;
        this.limitOrLoops = limit;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int okKind = 0;
        int limit = this.limitOrLoops;
        Object target = this.activityOrPorts;
        switch (kind) {
            case 0:
                GameActivity gameActivity = (GameActivity) target;
                EditText editText = new EditText(gameActivity);
                editText.setText((String) this.initialOrCallback);
                // Runs after setText so that the caret lands after the initial text.
                editText.setSelection(editText.getText().length());
                // A limit of zero or less means 256; for example, limit 0 allows 256 characters
                // and limit 12 allows 12.
                int maxLength = limit > 0 ? limit : 256;
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setSingleLine(true);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(gameActivity);
                String title = (String) this.titleOrEvents;
                // A blank or whitespace-only title is replaced with "Enter text".
                if (StringsKt.isBlank(title)) {
                    title = "Enter text";
                }
                inputDialog.setTitle(title);
                inputDialog.setMessage((String) this.hintOrInterval);
                inputDialog.setView(editText);
                // Back and outside touches do not close the dialog; only the two buttons do.
                inputDialog.setCancelable(false);
                inputDialog.setPositiveButton(android.R.string.ok, new KeyboardClickListener(editText, okKind));
                inputDialog.setNegativeButton(android.R.string.cancel, new KeyboardCancelListener());
                AlertDialog dialog = inputDialog.create();
                // The editor-action listener is attached after create because it needs the dialog
                // instance.
                editText.setOnEditorActionListener(new SearchActionListener(dialog));
                Window window = dialog.getWindow();
                if (window != null) {
                    // The window can be null before show, hence the check.
                    // SOFT_INPUT_STATE_VISIBLE asks for the keyboard once the dialog's window
                    // takes focus.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                dialog.show();
                editText.requestFocus();
                return;
            default:
                Set ports = (Set) target;
                int loops = this.limitOrLoops;
                ArrayList events = (ArrayList) this.titleOrEvents;
                Ref.LongRef interval = (Ref.LongRef) this.hintOrInterval;
                Function1 callback = (Function1) this.initialOrCallback;
                // stays "finished" if building the failure message itself throws
                String result = "finished";
                try {
                    // Only ports below 4 are marked connected, but the finally block resets every
                    // port in the set. For example, ports {0, 5} connect port 0 and reset both.
                    for (Object padIndex : ports) {
                        Intrinsics.checkNotNullExpressionValue(padIndex, "next(...)");
                        int port = ((Number) padIndex).intValue();
                        if (port < 4) {
                            NativeBridge.INSTANCE.nativePadConnected(port, true);
                        }
                    }
                    int pass = 0;
                    // With loops 0 passes repeat until playing is cleared; with loops 3 at most
                    // three passes run.
                    while (MacroRecorder.playing && (loops == 0 || pass < loops)) {
                        long passStart = SystemClock.elapsedRealtime();
                        Iterator it = events.iterator();
                        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
                        while (it.hasNext()) {
                            Object next = it.next();
                            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                            MacroEvent event = (MacroEvent) next;
                            // event.time is an offset from the start of the pass. A false return
                            // breaks out of this pass, but the interval wait below and pass++
                            // still run before the outer condition is checked again.
                            if (!MacroRecorder.waitWhilePlaying(event.time + passStart)) {
                                break;
                            }
                            MacroRecorder.forwardInputState(event.port, event.buttons, event.leftTrigger, event.rightTrigger, event.leftX, event.leftY, event.rightX, event.rightY);
                        }
                        // The pause before the next pass ends interval.element ms after the start of
                        // this pass, not after the last event.
                        MacroRecorder.waitWhilePlaying(passStart + interval.element);
                        pass++;
                    }
                    // The result is "stopped" when the playing flag was cleared, and "finished"
                    // when the loop count was reached.
                    result = !MacroRecorder.playing ? "stopped" : "finished";
                } catch (Throwable th) {
                    // A throwable with no message gives "failed: null".
                    result = "failed: " + th.getMessage();
                } finally {
                    // Every port gets zero buttons, zero triggers and centred sticks, so no input
                    // stays held after playback.
                    for (Object padIndex2 : ports) {
                        Intrinsics.checkNotNullExpressionValue(padIndex2, "next(...)");
                        MacroRecorder.forwardInputState(((Number) padIndex2).intValue(), 0, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f);
                    }
                    // Playback state is cleared before the callback runs, so the callback already
                    // sees playback as ended.
                    MacroRecorder.playing = false;
                    MacroRecorder.playbackThread = null;
                    Log.i("PES17.Macro", "playback " + result);
                    callback.invoke(result);
                }
                return;
        }
    }

    public MacroRunnable(Set ports, int loops, ArrayList events, Ref.LongRef interval, Function1 callback) {
        this.kind = 1;
        this.activityOrPorts = ports;
        this.limitOrLoops = loops;
        this.titleOrEvents = events;
        this.hintOrInterval = interval;
        this.initialOrCallback = callback;
    }
}
