/*
 * Records, saves and replays controller input as text macros, with all state held in static fields
 * shared across threads. startRecording clears the buffer and sets recording. recordEvent then
 * appends a timed event for a port only when that port's state changes. saveRecording stops
 * recording and writes the events plus the total duration to a .macro file. playMacro parses such
 * a file and starts a daemon thread running MacroRunnable, guarded by the playing flag.
 * waitWhilePlaying paces timing, and forwardInputState routes a state to native pad or touch
 * input.
 */
package app.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.teltevo.recomp.NativeBridge;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class MacroRecorder {
    /**
     * While true, playMacro refuses a second playback; waitWhilePlaying returns false once it
     * turns false.
     */
    public static volatile boolean playing;
    public static volatile boolean recording;
    /**
     * Elapsed-realtime base for event times; it is written under the recordedEvents lock.
     */
    public static long recordStartTime;
    /**
     * Events in recording order; every access here holds this list's monitor, which also guards
     * eventSlots.
     */
    public static final ArrayList recordedEvents = new ArrayList();
    /**
     * Last recorded state per port, for indexes 0 to 4; recordEvent compares against it to skip
     * unchanged samples.
     */
    public static final MacroEvent[] eventSlots = new MacroEvent[5];
    public static volatile Thread playbackThread;

    /**
     * Uses app-specific external storage and falls back to internal files when that is
     * unavailable; the macros folder is created on each call if missing.
     */
    public static File macroDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File externalFilesDir = context.getExternalFilesDir((String) null);
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        File file = new File(externalFilesDir, "macros");
        file.mkdirs();
        return file;
    }

    public static List listMacros(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null listing, e.g. for an unreadable folder, yields an empty list.
        File[] macroFiles = macroDir(context).listFiles(new ExtensionFilter(1));
        if (macroFiles == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList names = new ArrayList(macroFiles.length);
        for (File file : macroFiles) {
            String name = file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // Names are returned without the .macro suffix and sorted, e.g. b.macro and a.macro
            // give [a, b].
            names.add(StringsKt.removeSuffix(name, ".macro"));
        }
        return CollectionsKt.sorted(names);
    }

    public static boolean playMacro(Context context, String name, int loops, Function1 onDone) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onDone, "onDone");
        // Only one playback runs at a time: a call while playing returns false without calling
        // onDone.
        if (playing) {
            return false;
        }
        // The name is sanitized the same way as when saving, so "my macro" finds my_macro.macro.
        File file = new File(macroDir(context), macroFileName(name).concat(".macro"));
        if (!file.isFile()) {
            onDone.invoke("no macro named " + macroFileName(name));
            return false;
        }
        ArrayList events = new ArrayList();
        Ref.LongRef endTime = new Ref.LongRef();
        try {
            for (String line : (List<String>) FilesKt.readLines(file, Charsets.UTF_8)) {
                // A "# end N" line sets the declared duration, and a malformed N gives 0; other #
                // lines and blank lines are then skipped.
                if (StringsKt.startsWith(line, "# end ", false)) {
                    Long end = StringsKt.toLongOrNull(StringsKt.trim(StringsKt.removePrefix(line, "# end ")).toString());
                    endTime.element = end != null ? end.longValue() : 0L;
                }
                if (!StringsKt.isBlank(line) && !StringsKt.startsWith(line, "#", false)) {
                    // Event lines hold space-separated time, port, buttons, two triggers and four
                    // stick floats. Lines with fewer than nine fields are dropped, and extra
                    // fields are ignored. A bad number throws and ends the whole read.
                    List<String> parts = StringsKt.split(StringsKt.trim(line).toString(), new char[]{' '}, false, 0);
                    if (parts.size() >= 9) {
                        events.add(new MacroEvent(Long.parseLong(parts.get(0)), Integer.parseInt(parts.get(1)), Integer.parseInt(parts.get(2)), Integer.parseInt(parts.get(3)), Integer.parseInt(parts.get(4)), Float.parseFloat(parts.get(5)), Float.parseFloat(parts.get(6)), Float.parseFloat(parts.get(7)), Float.parseFloat(parts.get(8))));
                    }
                }
            }
        } catch (Throwable th) {
            // Any read or parse error aborts playback and reports the file name and message
            // through onDone.
            onDone.invoke("could not read " + file.getName() + ": " + th.getMessage());
            return false;
        }
        if (events.isEmpty()) {
            onDone.invoke(file.getName() + " has no events");
            return false;
        }
        // The loop length is the larger of the declared end and the last event's time, e.g. an end
        // of 900 with a last event at 1200 plays for 1200 ms.
        long declaredEnd = endTime.element;
        long lastTime = ((MacroEvent) CollectionsKt.last(events)).time;
        if (declaredEnd < lastTime) {
            endTime.element = lastTime;
        }
        // Collects the distinct ports used and passes them to MacroRunnable with the events.
        ArrayList ports = new ArrayList(events.size());
        for (MacroEvent event : (List<MacroEvent>) events) {
            ports.add(Integer.valueOf(event.port));
        }
        Set portSet = CollectionsKt.toSet(ports);
        // playing is set before the thread starts so that waitWhilePlaying in that thread doesn't
        // return false at once.
        playing = true;
        Thread thread = new Thread(new MacroRunnable(portSet, loops, events, endTime, onDone), "pes17-macro");
        playbackThread = thread;
        // As a daemon thread, playback does not keep the process's JVM alive on its own.
        thread.setDaemon(true);
        thread.start();
        Log.i("PES17.Macro", "playing " + file.getName() + ": " + events.size() + " events, " + endTime.element + " ms, loops=" + loops);
        return true;
    }

    public static void recordEvent(int port, int buttons, int leftTrigger, int rightTrigger, float leftX, float leftY, float rightX, float rightY) {
        // Samples are ignored unless recording is on, and ports outside 0..4 are dropped because
        // eventSlots has five entries.
        if (!recording || port < 0 || port >= 5) {
            return;
        }
        synchronized (recordedEvents) {
            MacroEvent[] slots = eventSlots;
            MacroEvent last = slots[port];
            // Only store a new event when the state of this port changed.
            if (last == null || last.buttons != buttons || last.leftTrigger != leftTrigger || last.rightTrigger != rightTrigger || last.leftX != leftX || last.leftY != leftY || last.rightX != rightX || last.rightY != rightY) {
                // Times are milliseconds since startRecording, e.g. a change 1500 ms after the
                // start is stored with time 1500.
                MacroEvent event = new MacroEvent(SystemClock.elapsedRealtime() - recordStartTime, port, buttons, leftTrigger, rightTrigger, leftX, leftY, rightX, rightY);
                slots[port] = event;
                recordedEvents.add(event);
            }
        }
    }

    public static String macroFileName(String name) {
        String trimmed = StringsKt.trim(name).toString();
        // A blank name becomes "last"; any character other than a letter, digit, '-' or '_'
        // becomes '_', e.g. " a/b.c " gives a_b_c.
        String base = trimmed.length() == 0 ? "last" : trimmed;
        ArrayList chars = new ArrayList(base.length());
        for (int i = 0; i < base.length(); i++) {
            char charAt = base.charAt(i);
            if (!Character.isLetterOrDigit(charAt) && charAt != '-' && charAt != '_') {
                charAt = '_';
            }
            chars.add(Character.valueOf(charAt));
        }
        // joinToString with empty separator, prefix and postfix and a limit of -1 just
        // concatenates all characters.
        return CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
    }

    public static void forwardInputState(int port, int buttons, int leftTrigger, int rightTrigger, float leftX, float leftY, float rightX, float rightY) {
        // Port 4 is sent to nativeTouchState without a port number; every other port goes to
        // nativePadState with its port.
        if (port == 4) {
            NativeBridge.INSTANCE.nativeTouchState(buttons, leftTrigger, rightTrigger, leftX, leftY, rightX, rightY);
        } else {
            NativeBridge.INSTANCE.nativePadState(port, buttons, leftTrigger, rightTrigger, leftX, leftY, rightX, rightY);
        }
    }

    // Sleeps until the deadline; returns false if playback stopped first.
    public static boolean waitWhilePlaying(long deadline) {
        // Sleeps in steps of at most 50 ms, so a cleared playing flag is noticed within about 50
        // ms; e.g. 120 ms remaining sleeps 50, 50, then 20.
        while (playing) {
            long remaining = deadline - SystemClock.elapsedRealtime();
            if (remaining <= 0) {
                return true;
            }
            try {
                Thread.sleep(Math.min(remaining, 50L));
            } catch (InterruptedException interrupted) {
                // An interrupt ends the wait early, and the result reports whether playback is
                // still on.
                return playing;
            }
        }
        return false;
    }

    public static void startRecording() {
        // The buffer is cleared, the slots reset, the base time set and recording turned on under
        // one lock, so recordEvent's locked section never sees a half-reset state.
        synchronized (recordedEvents) {
            recordedEvents.clear();
            MacroEvent[] slots = eventSlots;
            ArraysKt.fill(slots, null, 0, slots.length);
            recordStartTime = SystemClock.elapsedRealtime();
            recording = true;
        }
        Log.i("PES17.Macro", "recording started");
    }

    public static int saveRecording(Context context, String name) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            List events;
            long duration;
            synchronized (recordedEvents) {
                // recording is turned off and the buffer copied under the lock, so later samples
                // return early and the file is written from a stable snapshot.
                recording = false;
                events = new ArrayList(recordedEvents);
                duration = SystemClock.elapsedRealtime() - recordStartTime;
            }
            // Returns -1 without creating a file when nothing was recorded; otherwise it returns
            // the event count.
            if (events.isEmpty()) {
                return -1;
            }
            File file = new File(macroDir(context), macroFileName(name).concat(".macro"));
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter, 8192);
            try {
                // The header and the trailing "# end" line are comments; the end line carries the
                // duration that playMacro reads back.
                bufferedWriter.write("# pes17-macro v1, " + events.size() + " events, " + duration + " ms\n");
                for (MacroEvent event : (List<MacroEvent>) events) {
                    bufferedWriter.write(event.time + " " + event.port + " " + event.buttons + " " + event.leftTrigger + " " + event.rightTrigger + " " + event.leftX + " " + event.leftY + " " + event.rightX + " " + event.rightY + "\n");
                }
                bufferedWriter.write("# end " + duration + "\n");
            } catch (Throwable inner) {
                // closeFinally closes the writer while keeping the write error as the primary one,
                // which is then rethrown.
                CloseableKt.closeFinally(bufferedWriter, inner);
                throw inner;
            }
            CloseableKt.closeFinally(bufferedWriter, (Throwable) null);
            Log.i("PES17.Macro", "recorded " + events.size() + " events to " + file.getName());
            return events.size();
        } catch (Throwable th) {
            // Checked I/O errors escape unwrapped through sneakyThrow, which never returns
            // normally.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
