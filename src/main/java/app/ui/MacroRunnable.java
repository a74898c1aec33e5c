package app.ui;

import android.os.SystemClock;
import android.text.InputFilter;
import android.util.Log;
import android.view.Window;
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
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Serializable f$1;
    public final /* synthetic */ Serializable f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ int f$4;

    public /* synthetic */ MacroRunnable(GameActivity gameActivity, String str, String str2, String str3, int i) {
        this.$r8$classId = 0;
        this.f$0 = gameActivity;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.$r8$classId;
        int i2 = 0;
        int i3 = this.f$4;
        Object obj2 = this.f$0;
        switch (i) {
            case 0:
                GameActivity gameActivity = (GameActivity) obj2;
                EditText editText = new EditText(gameActivity);
                editText.setText((String) this.f$3);
                editText.setSelection(editText.getText().length());
                // A limit of zero or less falls back to 256 characters.
                int i5 = i3 > 0 ? i3 : 256;
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i5)});
                editText.setInputType(1);
                editText.setImeOptions(6);
                editText.setSingleLine(true);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(gameActivity);
                String str = (String) this.f$1;
                // A blank title is replaced by a default prompt.
                if (StringsKt.isBlank(str)) {
                    str = "Enter text";
                }
                alertBuilder.setTitle(str);
                alertBuilder.setMessage((String) this.f$2);
                alertBuilder.setView(editText);
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton(17039370, new KeyboardClickListener(editText, i2));
                alertBuilder.setNegativeButton(17039360, new KeyboardCancelListener());
                AlertDialog a = alertBuilder.create();
                // The dialog must be created first so the editor action can refer to it.
                editText.setOnEditorActionListener(new SearchActionListener(a));
                Window window = a.getWindow();
                if (window != null) {
                    window.setSoftInputMode(4);
                }
                a.show();
                editText.requestFocus();
                return;
            default:
                Set set = (Set) obj2;
                int i6 = this.f$4;
                ArrayList arrayList = (ArrayList) this.f$1;
                Ref.LongRef interval = (Ref.LongRef) this.f$2;
                Function1 callback = (Function1) this.f$3;
                ArrayList arrayList2 = MacroRecorder.recordedEvents;
                // stays "finished" if building the failure message itself throws
                String result = "finished";
                try {
                    // Only pad indices below 4 are announced as connected; every index still gets
                    // its input released at the end.
                    for (Object padIndex : set) {
                        Intrinsics.checkNotNullExpressionValue(padIndex, "next(...)");
                        int intValue = ((Number) padIndex).intValue();
                        if (intValue < 4) {
                            NativeBridge.INSTANCE.nativePadConnected(intValue, true);
                        }
                    }
                    int i7 = 0;
                    // A repeat count of 0 loops until playback is stopped.
                    while (MacroRecorder.playing && (i6 == 0 || i7 < i6)) {
                        // Each pass is timed from its own start, e.g. events at 0 and 500 ms with
                        // interval 2000 start passes about 2000 ms apart.
                        long uptimeMillis = SystemClock.elapsedRealtime();
                        Iterator it = arrayList.iterator();
                        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
                        while (it.hasNext()) {
                            Object next = it.next();
                            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                            MacroEvent macroEvent = (MacroEvent) next;
                            // Returns false once playback is stopped, which ends the pass early.
                            if (!MacroRecorder.waitWhilePlaying(macroEvent.time + uptimeMillis)) {
                                break;
                            }
                            MacroRecorder.forwardInputState(macroEvent.port, macroEvent.buttons, macroEvent.leftTrigger, macroEvent.rightTrigger, macroEvent.leftX, macroEvent.leftY, macroEvent.rightX, macroEvent.rightY);
                        }
                        // The pause before the next pass ends interval.a ms after the start of
                        // this pass, not after the last event.
                        MacroRecorder.waitWhilePlaying(uptimeMillis + interval.element);
                        i7++;
                    }
                    result = !MacroRecorder.playing ? "stopped" : "finished";
                } catch (Throwable th) {
                    result = "failed: " + th.getMessage();
                } finally {
                    // Releasing every pad runs even after a failure, so no button stays held.
                    for (Object padIndex2 : set) {
                        Intrinsics.checkNotNullExpressionValue(padIndex2, "next(...)");
                        MacroRecorder.forwardInputState(((Number) padIndex2).intValue(), 0, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f);
                    }
                    MacroRecorder.playing = false;
                    MacroRecorder.playbackThread = null;
                    Log.i("PES17.Macro", "playback " + result);
                    // The callback always receives exactly one result, after the playback state
                    // has been cleared.
                    callback.invoke(result);
                }
                return;
        }
    }

    public /* synthetic */ MacroRunnable(Set set, int i, ArrayList arrayList, Ref.LongRef interval, Function1 callback) {
        this.$r8$classId = 1;
        this.f$0 = set;
        this.f$4 = i;
        this.f$1 = arrayList;
        this.f$2 = interval;
        this.f$3 = callback;
    }
}
