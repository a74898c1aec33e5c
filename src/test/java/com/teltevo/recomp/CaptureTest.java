/*
 * Robolectric tests for capture sessions, macro recording and playback, and remote-control
 * broadcasts in GameActivity. startGame enters the game the same way the launcher does, with
 * developer tools turned on. Frames, saving and playback run on other threads, so the tests
 * advance the main looper with idleFor and poll with await. Results are read from the
 * "PES17.Macro" log tag, toasts, files on disk and the engine report. MacroRecorder's recording
 * and playing flags are static and carry over between tests, which is why stopAll clears them
 * after each one.
 */
package com.teltevo.recomp;

import static com.teltevo.recomp.GameActivityTest.clickPlay;
import static com.teltevo.recomp.GameActivityTest.choose;
import static com.teltevo.recomp.GameActivityTest.dialogView;
import static com.teltevo.recomp.GameActivityTest.find;
import static com.teltevo.recomp.GameActivityTest.key;
import static com.teltevo.recomp.GameActivityTest.menu;
import static com.teltevo.recomp.GameActivityTest.report;
import static com.teltevo.recomp.GameActivityTest.start;
import static com.teltevo.recomp.SettingsActivityTest.await;
import static com.teltevo.recomp.SettingsActivityTest.dialog;
import static com.teltevo.recomp.SettingsActivityTest.idle;
import static com.teltevo.recomp.SettingsActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.ui.CaptureSession;
import app.ui.MacroRecorder;
import kotlin.Unit;

/** Captures, macros and remote control in the game, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Gives each test a fresh folder to act as the installed game directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The launcher's way in: an installed game folder saved in the settings, then Play. */
    private GameActivity startGame() throws Exception {
        // The developerTools preference is set because the capture and macro controls under test
        // depend on it.
        GameActivity game = start(clickPlay(tmp.newFolder("game"), e -> e.putBoolean("developerTools", true))).get();
        assertTrue(game.running);
        return game;
    }

    @After
    public void stopAll() {
        // Cleared so that the property does not carry into the next test.
        System.clearProperty("robolectric.createActivityContexts");
        // Static state is reset even if a test fails while recording or playing.
        MacroRecorder.recording = false;
        MacroRecorder.playing = false;
    }

    private static boolean logged(String text) {
        // Matches the whole message, not a prefix.
        return ShadowLog.getLogsForTag("PES17.Macro").stream().anyMatch(l -> l.msg.equals(text));
    }

    private static File captures(GameActivity game) {
        return new File(game.captureSession().captureDir, "captures");
    }

    private static File onlyCapture(GameActivity game) {
        // "pending" is the folder for the capture in progress, so it is left out; the assertion
        // message lists what was found.
        File[] saved = captures(game).listFiles(f -> !f.getName().equals("pending"));
        assertEquals(Arrays.toString(saved), 1, saved.length);
        return saved[0];
    }

    @Test
    public void k1CaptureRecordsFramesThenSavesOrDiscards() throws Exception {
        GameActivity game = startGame();
        assertEquals(View.VISIBLE, game.captureButton.getVisibility());
        game.captureButton.performClick();
        // After 1100 ms the button's timer reads one second, as "0:01".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("■ STOP 0:01", game.captureButton.getText().toString());
        File frames = new File(captures(game), "pending/frames");
        // A frame every 500 ms, once the previous one is written.
        await(() -> {
            // Each poll advances time by one 500 ms frame period and stops once three frames have
            // been written.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return frames.list().length >= 3;
        });

        game.captureButton.performClick();
        idle();
        AlertDialog naming = dialog();
        // "my run!" becomes "my_run_": the space and the "!" turn into underscores after a date
        // and time prefix.
        find(dialogView(naming), EditText.class, null).setText("my run!");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(game.captureSession().recording);
        await(() -> ShadowLog.getLogsForTag("PES17.Macro").stream().anyMatch(l -> l.msg.startsWith("capture ")));
        File saved = onlyCapture(game);
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}-\\d{6}-my_run_"));
        assertTrue(logged("capture " + saved.getName()));
        for (String name : new String[]{"screenshot.png", "stats.csv", "exits.txt", "engine.txt", "display.txt", "summary.txt", "frames"}) {
            assertTrue(name, new File(saved, name).exists());
        }
        String display = read(new File(saved, "display.txt"));
        assertTrue(display, display.contains("window 320x470"));
        assertEquals("CAPTURE", game.captureButton.getText().toString());

        // Discard stops the second capture without writing a folder.
        game.captureButton.performClick();
        idle();
        game.captureButton.performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.captureSession().recording);
        assertEquals("CAPTURE", game.captureButton.getText().toString());
        // Only the first capture folder exists afterwards.
        assertEquals(saved, onlyCapture(game));
    }

    /**
     * Records pad A held for one second: two pad events, at 0 and 1000 ms, and the touch
     * controls' release (port 4) as the pad press hides them.
     */
    private static void recordPress(GameActivity game) {
        key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
    }

    @Test
    public void k2MacroRecordSaveCancelAndPlayFromTheMenu() throws Exception {
        GameActivity game = startGame();
        // Macro files are written to this directory.
        File macros = MacroRecorder.macroDir(game);
        game.macroButton.performClick();
        idle();
        assertEquals("■ STOP REC", game.macroButton.getText().toString());
        recordPress(game);
        game.macroButton.performClick();
        idle();
        AlertDialog naming = dialog();
        EditText name = find(dialogView(naming), EditText.class, null);
        // The naming dialog suggests "macro0" as the default name.
        assertEquals("macro0", name.getText().toString());
        name.setText("kick off");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Three events, as recordPress describes, and "kick off" is saved as "kick_off".
        assertEquals("saved 3 events as kick_off", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(macros, "kick_off.macro").isFile());
        assertEquals("REC MACRO", game.macroButton.getText().toString());

        // Cancel drops the recording and leaves no macro file.
        game.macroButton.performClick();
        recordPress(game);
        game.macroButton.performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(MacroRecorder.recording);
        assertEquals("REC MACRO", game.macroButton.getText().toString());
        assertFalse(new File(macros, "discarded.macro").exists());

        // The menu's macro picker plays it to the engine; the same item then stops it. The press
        // was recorded a frame (15 ms) into the recording: the clock moves on a frame at a time
        // until it plays, whenever the playback thread takes its start.
        menu(game, game.getString(R.string.macro_play));
        // Picking the macro by its saved name starts playback to the engine.
        choose("kick_off");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            // Port 0 shows the pressed state that the recording holds.
            return report().contains("[0 on buttons=4096");
        });
        menu(game, game.getString(R.string.macro_stop));
        await(() -> logged("play kick_off: stopped"));
        // After stopping, port 0 is reported released again.
        assertTrue(report(), report().contains("[0 on buttons=0"));
    }

    private static void send(String cmd, String name) {
        // For play, loops 0 makes the macro repeat; k3 relies on this to see a second pass.
        Intent intent = new Intent("com.teltevo.recomp.MACRO").putExtra("cmd", cmd);
        if (name != null) intent.putExtra("name", name);
        if (cmd.equals("play")) intent.putExtra("loops", 0);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling delivers the broadcast to the game's receiver before the caller checks anything.
        idle();
    }

    @Test
    public void k3RemoteControlDrivesCapturesAndMacros() throws Exception {
        GameActivity game = startGame();
        File macros = MacroRecorder.macroDir(game);
        // The empty opt-in file in the macro folder turns remote control on.
        Files.write(new File(macros, ".remote_control").toPath(), new byte[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DUMP);
        send("capture_start", null);
        assertTrue(game.captureSession().recording);
        send("record", null);
        assertTrue(logged("recording"));
        recordPress(game);
        send("stop", "remote");
        assertTrue(logged("saved 3 events as remote"));
        send("list", null);
        assertTrue(logged("macros: [remote]"));

        send("play", "remote");
        await(() -> report().contains("[0 on buttons=4096"));
        // Looping: the second pass starts once the first one's 1000 ms are over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> report().contains("[0 on buttons=4096"));
        send("stopplay", null);
        await(() -> logged("play remote: stopped"));

        // The capture is named "remote run" and saved with the suffix "-remote_run".
        send("capture_stop", "remote run");
        await(() -> ShadowLog.getLogsForTag("PES17.Macro").stream().anyMatch(l -> l.msg.startsWith("capture ")));
        File saved = onlyCapture(game);
        assertTrue(saved.getName(), saved.getName().endsWith("-remote_run"));
        assertTrue(logged("capture " + saved.getName()));
        assertEquals("CAPTURE", game.captureButton.getText().toString());
    }

    @Test
    public void remoteCommandsNeedDumpTheOptInFileAndAMacroNameInsideTheFolder() throws Exception {
        GameActivity game = startGame();
        File macros = MacroRecorder.macroDir(game);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DUMP);
        // Even with DUMP granted, commands are ignored until the opt-in file exists.
        send("record", null);
        send("capture_start", null);
        assertFalse(MacroRecorder.recording);
        assertFalse(game.captureSession().recording);

        Files.write(new File(macros, ".remote_control").toPath(), new byte[0]);
        // Adb's shell holds DUMP; a sender without it, such as another installed app, is refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.DUMP);
        send("record", null);
        assertFalse(MacroRecorder.recording);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DUMP);
        send("record", null);
        key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        // A name with ".." or a slash is refused for both saving and playing, so recording carries
        // on and nothing plays.
        for (String name : new String[]{"../outside", "a/b"}) {
            send("stop", name);
            send("play", name);
        }
        assertTrue(MacroRecorder.recording);
        assertFalse(MacroRecorder.playing);
        assertFalse(new File(macros.getParentFile(), "outside.macro").exists());
        assertFalse(ShadowLog.getLogsForTag("PES17.Macro").stream().anyMatch(l -> l.msg.startsWith("saved") || l.msg.startsWith("play")));
        // With no name, the macro is saved as "last". It has 2 events, the pad press and the touch
        // release, because no key-up was sent.
        send("stop", null);
        assertTrue(logged("saved 2 events as last"));
    }

    @Test
    public void macroFileRoundTripKeepsOnlyChangedStates() throws Exception {
        // Loads the engine directly, without starting an activity.
        assertTrue(NativeBridge.INSTANCE.load());
        Context context = RuntimeEnvironment.getApplication();
        MacroRecorder.startRecording();
        MacroRecorder.recordEvent(0, 4096, 0, 0, 0.5f, 0f, 0f, 0f);
        MacroRecorder.recordEvent(0, 4096, 0, 0, 0.5f, 0f, 0f, 0f);
        MacroRecorder.recordEvent(1, 4096, 0, 0, 0.5f, 0f, 0f, 0f);
        MacroRecorder.recordEvent(0, 0, 255, 0, 0.5f, 0f, 0f, 0f);
        MacroRecorder.recordEvent(5, 1, 0, 0, 0f, 0f, 0f, 0f);
        // Five events go in and three are written: the exact repeat is dropped, and the port 5
        // event is not written. The name " my macro.1" is saved as "my_macro_1".
        assertEquals(3, MacroRecorder.saveRecording(context, " my macro.1"));
        File file = new File(MacroRecorder.macroDir(context), "my_macro_1.macro");
        // Layout: a header, one line per event starting with its time, and an end line. The times
        // and the total are 0 because the clock never moved.
        assertEquals(List.of("# pes17-macro v1, 3 events, 0 ms", "0 0 4096 0 0 0.5 0.0 0.0 0.0",
                "0 1 4096 0 0 0.5 0.0 0.0 0.0", "0 0 0 255 0 0.5 0.0 0.0 0.0", "# end 0"), Files.readAllLines(file.toPath()));
        // Read back: the events, the end, comments and short lines skipped.
        Files.write(file.toPath(), (read(file) + "# a comment\n1 2 3\n").getBytes(StandardCharsets.UTF_8));
        List<String> results = new ArrayList<>();
        // Playback takes the unsanitized name and resolves it to the same file.
        assertTrue(MacroRecorder.playMacro(context, "my macro.1", 1, r -> results.add((String) r)));
        await(() -> !MacroRecorder.playing);
        assertTrue(ShadowLog.getLogsForTag("PES17.Macro").stream().anyMatch(l -> l.msg.equals("playing my_macro_1.macro: 3 events, 0 ms, loops=1")));
        // The non-numeric field makes parsing fail, and the parse message is passed on through the
        // callback.
        Files.write(new File(MacroRecorder.macroDir(context), "bad.macro").toPath(), "0 0 x 0 0 0 0 0 0\n".getBytes(StandardCharsets.UTF_8));
        assertFalse(MacroRecorder.playMacro(context, "bad", 1, r -> results.add((String) r)));
        assertFalse(MacroRecorder.playMacro(context, "none", 1, r -> results.add((String) r)));
        // The callbacks arrive in call order: the finished run, then the two failures.
        assertEquals(List.of("finished", "could not read bad.macro: For input string: \"x\"", "no macro named none"), results);
    }

    @Test
    public void captureFolderHoldsTheLogSinceTheStartAndTheMacroUnderTheName() throws Exception {
        GameActivity game = startGame();
        CaptureSession session = game.captureSession();
        File log = new File(session.captureDir, "game.log");
        StringBuilder before = new StringBuilder();
        // 450 lines already in the log before the capture starts.
        for (int i = 0; i < 450; i++) before.append("old ").append(i).append('\n');
        Files.write(log.toPath(), before.toString().getBytes(StandardCharsets.UTF_8));
        // Starting the capture places the marker after the lines that already exist.
        game.toggleCapture();
        Files.write(log.toPath(), "new 0\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        recordPress(game);
        File[] done = new File[1];
        // A blank name falls back to "capture", and the description text ends up in summary.txt.
        session.save(game.surfaceView, " ", "it stutters", (folder, message) -> {
            done[0] = folder;
            return Unit.INSTANCE;
        });
        idle();
        await(() -> done[0] != null);
        assertTrue(done[0].getName(), done[0].getName().matches("\\d{8}-\\d{6}-capture"));
        // At most the last 400 lines from before the start, the marker, then all written since.
        List<String> lines = Files.readAllLines(new File(done[0], "game.log").toPath());
        // The last 400 pre-start lines are "old 50" to "old 449". The limit of 403 allows for the
        // marker, the new line and a blank line.
        assertTrue(lines.contains("old 51") && !lines.contains("old 49") && lines.size() <= 403);
        assertEquals(List.of("old 449", "===== capture starts here =====", "new 0"),
                lines.subList(lines.indexOf("old 449"), lines.size()).stream().filter(l -> !l.isEmpty()).collect(Collectors.toList()));
        // The macro recorded during the capture is saved under the capture's name and copied into
        // the folder.
        assertEquals(read(new File(MacroRecorder.macroDir(game), "capture.macro")), read(new File(done[0], "capture.macro")));
        String summary = read(new File(done[0], "summary.txt"));
        assertTrue(summary, summary.contains("what went wrong: it stutters\n"));
        assertTrue(summary, summary.contains("controller events recorded: 3 (macro \"capture\")"));
        // One row of the nine columns per sample.
        List<String> rows = Files.readAllLines(new File(done[0], "stats.csv").toPath());
        // The sample count is the CSV's rows minus its header row.
        assertTrue(summary, summary.contains(", " + (rows.size() - 1) + " samples\n"));
        assertTrue(rows.stream().allMatch(r -> r.split(",").length == 9));
    }
}
