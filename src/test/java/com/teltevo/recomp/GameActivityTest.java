/*
 * Tests the game screen end to end: each test saves settings, clicks the launcher's Play to get
 * the intent it starts, then builds GameActivity from that intent under Robolectric. Results are
 * read back through the NativeBridge singleton, whose text report and call-log tail show what the
 * screen handed the engine, such as launch options, pad and touch state, pause status and console
 * commands. Helpers synthesize touches on the overlay, gamepad keys and joystick motion from
 * device 7, and drive the in-game menu and its dialogs by label. The main looper is idled after
 * each action, and idleFor advances its clock for timed work such as the 500 ms HUD ticker.
 */
package com.teltevo.recomp;

import static com.teltevo.recomp.MainActivityTest.game;
import static com.teltevo.recomp.SettingsActivityTest.dialog;
import static com.teltevo.recomp.SettingsActivityTest.idle;
import static com.teltevo.recomp.SettingsActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.ui.ControlElement;
import app.ui.CrashLog;
import app.ui.SettingsStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The game screen as the launcher's Play starts it, with the engine stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One shared engine object across all tests; its report reflects the latest screen started.
     */
    private final NativeBridge engine = NativeBridge.INSTANCE;

    @After
    public void tearDown() {
        // Cleared after each test so the activity-context setting set in start does not leak into
        // other test classes.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** Installs a game in the folder, saves the settings and clicks the launcher's Play: the intent it starts. */
    static Intent clickPlay(File gameDir, Consumer<SharedPreferences.Editor> settings) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsStore store = new SettingsStore(main);
        // Installs a game in the folder and points the saved settings at it before the editor
        // below adds the test's own keys.
        store.setGameDirectory(game(gameDir, 16).getPath());
        SharedPreferences.Editor editor = store.prefs.edit();
        settings.accept(editor);
        // Committed synchronously so the values are stored before Play reads them.
        editor.commit();
        main.findViewById(R.id.main_play).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static ActivityController<GameActivity> start(Intent intent) {
        // An activity's own context knows its display (GameActivity asks for it), as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        // setup() runs create, start and resume; the idle after it lets work the screen posts on
        // start run before the caller looks.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle();
        return controller;
    }

    private ActivityController<GameActivity> play(Consumer<SharedPreferences.Editor> settings) throws Exception {
        return start(clickPlay(tmp.newFolder(), settings));
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due, so a 500 ms call triggers
     * one tick of a 500 ms timer.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Clicks the item with this label in the latest list dialog. */
    static void choose(String label) {
        ListView list = dialog().getListView();
        // Matches on the adapter item's toString and clicks the first match with a built row view;
        // a missing label fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Opens the in-game menu with its button and picks an item. */
    static void menu(GameActivity game, String item) {
        game.menuButton.performClick();
        idle();
        choose(item);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first, pre-order search: the root itself is checked before its children, so the
        // first match in layout order wins; a null text matches any view of the type.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View dialogView(AlertDialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    static String report() {
        return NativeBridge.INSTANCE.nativeEngineReport();
    }

    /** The last line of the engine's call log that starts with the call's name. */
    private String lastCall(String name) {
        // An empty result means no such call was logged, which leaves a startsWith check failing.
        String found = "";
        for (String line : engine.nativeLogTail().split("\n")) {
            if (line.startsWith(name)) {
                // The log folds repeats into a " [xN]" suffix; stripping it lets the caller
                // compare the call text alone, e.g. "nativeStats() [x3]" becomes "nativeStats()".
                found = line.replaceAll(" \\[x\\d+\\]$", "");
            }
        }
        return found;
    }

    /** A touch on the overlay at these view points (pointer i at points[i]), sent to the screen. */
    private static void touch(GameActivity game, int action, float[]... points) {
        // The overlay's window position is added to each point because dispatchTouchEvent works in
        // window coordinates, not in the overlay's own.
        int[] origin = new int[2];
        game.overlay.getLocationInWindow(origin);
        float[] xy = new float[2 * points.length];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = origin[0] + points[i][0];
            xy[2 * i + 1] = origin[1] + points[i][1];
        }
        game.dispatchTouchEvent(ControlsEditorTest.touchEvent(action, xy));
        idle();
    }

    /** The centre of a control of the overlay, shifted by (dx, dy) radii. */
    private static float[] at(GameActivity game, String id, float dx, float dy) {
        ControlElement e = game.overlay.getLayout().findElement(id);
        float r = game.overlay.radius(e);
        // Centre is the element's fractional position times the overlay size; each dx or dy unit
        // adds one control radius, so dx 0.5 lands half a radius right of centre.
        return new float[]{e.xFrac * game.overlay.getWidth() + dx * r, e.yFrac * game.overlay.getHeight() + dy * r};
    }

    private static int pointerDown(int index) {
        // Packs the pointer index into the action's index bits: index 1 gives ACTION_POINTER_DOWN
        // with 1 shifted left by 8.
        return MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private static int pointerUp(int index) {
        return MotionEvent.ACTION_POINTER_UP | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    static boolean key(GameActivity game, int action, int code) {
        long now = SystemClock.uptimeMillis();
        // Repeat count and meta state are 0, the device id is 7 and the source is a gamepad,
        // matching the joystick events stick sends.
        boolean consumed = game.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD));
        idle();
        return consumed;
    }

    /** A joystick move from the pad (device 7) with these axis values: axis, value, axis, value ... */
    private static void stick(GameActivity game, float... axes) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Axes come in pairs, the axis id cast from a float, so an odd-length argument list would
        // read past the end.
        for (int i = 0; i < axes.length; i += 2) {
            coords.setAxisValue((int) axes[i], axes[i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        // A single-pointer move from device 7 with a joystick source; the screen must report it
        // handled.
        assertTrue(game.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 7, 0,
                InputDevice.SOURCE_JOYSTICK, 0)));
    }

    // ---- jobs ----

    @Test
    public void g1StartsTheGameAndItsServiceOrShowsWhyNot() throws Exception {
        File driver = tmp.newFolder("driver");
        File gameDir = tmp.newFolder();
        // A custom driver folder and library name, which the report must echo back.
        GameActivity game = start(clickPlay(gameDir, e -> e.putString("driverDirectory", driver.getPath())
                .putString("driverLibrary", "vulkan.turnip.so"))).get();
        assertTrue(game.running);
        String report = report();
        assertTrue(report, report.contains("status: running"));
        assertTrue(report, report.contains("game: " + gameDir.getPath()));
        assertTrue(report, report.contains("dirs: files=" + game.getFilesDir().getPath()));
        assertTrue(report, report.contains("driver: vulkan.turnip.so in " + driver.getPath()));
        assertTrue(report, report.contains("PES17_FULLSCREEN=1"));
        assertSame(game, engine.getListener());
        // After a successful start, the boot trail file does not contain the "game: starting"
        // line.
        assertFalse(CrashLog.readFile(game, CrashLog.bootTrailFileName()).contains("game: starting"));
        // A background thread with this fixed name is started and still alive after startup.
        assertTrue(game.hwMonitor.isAlive());
        assertEquals("pes17-hw-monitor", game.hwMonitor.getName());

        Intent service = shadowOf(game).getNextStartedService();
        assertEquals(GameService.class.getName(), service.getComponent().getClassName());
        // Runs the started service's create and first start command, which must put it in the
        // foreground with a notification.
        ServiceController<GameService> controller = Robolectric.buildService(GameService.class, service).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, controller.get().getForegroundServiceType());

        // The game folder is gone by the time the screen starts: the reason shows and OK ends it.
        File gone = tmp.newFolder();
        Intent intent = clickPlay(gone, e -> {});
        // The game file goes only after Play, so the launcher accepts the folder and the game
        // screen is the one that finds it missing.
        new File(gone, "default.xex").delete();
        GameActivity failed = start(intent).get();
        assertFalse(failed.running);
        AlertDialog error = dialog();
        assertEquals(failed.getString(R.string.engine_no_game), message(error));
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(failed.isFinishing());
        // The process kill is checked only after 100 ms of looper time has passed since OK.
        idleFor(100);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void g2TouchControlsDriveThePadAndHideForAGamepad() throws Exception {
        GameActivity game = play(e -> {}).get();
        touch(game, MotionEvent.ACTION_DOWN, at(game, "a", 0, 0));
        // The "a" control reports 4096, the same bit as the pad's A key in g3, and releasing it
        // clears the bits back to 0.
        assertTrue(report(), report().contains("touch: buttons=4096 "));
        touch(game, MotionEvent.ACTION_UP, at(game, "a", 0, 0));
        assertTrue(report(), report().contains("touch: buttons=0 "));

        menu(game, "Hide touch controls");
        assertEquals(View.GONE, game.overlay.getVisibility());
        assertFalse(game.prefs.isTouchControls());
        menu(game, "Show touch controls");
        assertEquals(View.VISIBLE, game.overlay.getVisibility());
        assertTrue(game.prefs.isTouchControls());

        // A gamepad key both reaches the game and hides the overlay; any touch, even far from
        // every control, brings it back.
        assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(View.GONE, game.overlay.getVisibility());
        touch(game, MotionEvent.ACTION_DOWN, new float[]{5, 5});
        assertEquals(View.VISIBLE, game.overlay.getVisibility());
    }

    @Test
    public void g3GamepadReachesTheEngineAsItsPlayerAndCanBeSwitchedOff() throws Exception {
        // Developer tools with "pad as player 2" put the pad on the second slot.
        GameActivity game = play(e -> e.putBoolean("developerTools", true).putBoolean("padAsPlayer2", true)).get();
        assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        // With "pad as player 2" the pad's state lands on slot 1, not slot 0.
        assertTrue(report(), report().contains("[1 on buttons=4096 "));
        stick(game, MotionEvent.AXIS_X, 1f);
        // A full right deflection of AXIS_X arrives as 1.00 on slot 1 along with the held A
        // button.
        assertTrue(lastCall("nativePadState"), lastCall("nativePadState").startsWith("nativePadState(1, buttons=4096, lt=0, rt=0, 1.00 "));

        menu(game, "Disable gamepad");
        assertFalse(game.prefs.isGamepadEnabled());
        assertTrue(report(), report().contains("pads disabled"));
        // While disabled, pad keys are not consumed and never reach the engine, so Y's bit never
        // appears in the report.
        assertFalse(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        assertFalse(report(), report().contains("buttons=32768"));
        menu(game, "Enable gamepad");
        assertTrue(report(), report().contains("pads enabled"));
    }

    @Test
    public void g4MenuResumesAndEditsTheLayout() throws Exception {
        GameActivity game = play(e -> {}).get();
        menu(game, "Resume");
        assertFalse(dialog().isShowing());

        menu(game, "Edit controls");
        assertTrue(game.overlay.getEditing());
        assertEquals(View.GONE, game.menuButton.getVisibility());
        // Editing the layout pauses the game until the editor closes.
        assertTrue(report(), report().contains("(paused)"));
        File controls = new File(game.getFilesDir(), "controls.json");
        // Deleted first, so finding the file again proves that closing the editor saves the
        // layout.
        controls.delete();
        game.overlayPanel.getButtonRow().findViewById(R.id.closeButton).performClick();
        idle();
        assertFalse(game.overlay.getEditing());
        assertFalse(game.overlayPanel.getAttached());
        assertEquals(View.VISIBLE, game.menuButton.getVisibility());
        assertTrue(controls.isFile());
        assertFalse(report(), report().contains("(paused)"));
    }

    @Test
    public void g5QuickGraphicsSwitchesWriteWhatTheyShow() throws Exception {
        GameActivity game = play(e -> e.putBoolean("multisampling", true).putBoolean("fsr", false)
                .putBoolean("heatScale", false).putBoolean("crowd", true).putBoolean("lowMemory", false)
                .putString("performancePreset", "HIGH")).get();
        menu(game, "Graphics settings");
        View view = dialogView(dialog());
        // Labels paired with the values the settings above should show; each click then flips the
        // switch.
        String[] labels = {"Multisampling (MSAA)", "FSR upscaling", "Lower resolution when hot", "Crowd", "Low memory mode"};
        boolean[] shown = {true, false, false, true, false};
        for (int i = 0; i < labels.length; i++) {
            SwitchCompat sw = find(view, SwitchCompat.class, labels[i]);
            assertEquals(labels[i], shown[i], sw.isChecked());
            sw.performClick();
        }
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        SharedPreferences prefs = game.prefs.prefs;
        assertFalse(prefs.getBoolean("multisampling", true));
        assertTrue(prefs.getBoolean("fsr", false));
        assertTrue(prefs.getBoolean("heatScale", false));
        assertFalse(prefs.getBoolean("crowd", true));
        assertTrue(prefs.getBoolean("lowMemory", false));
        // Any manual change to these switches turns the preset to CUSTOM.
        assertEquals("CUSTOM", game.prefs.getPerformancePreset());
        // Apply goes back to the menu, and nothing else opens as the dialog goes.
        assertNull(ShadowToast.getLatestToast());
        // Apply reopens the menu, whose first item is Resume.
        assertEquals(game.getString(R.string.resume), dialog().getListView().getAdapter().getItem(0).toString());

        choose("Graphics settings");
        // The Low preset sets scene scale 60 and fps limit 30 together.
        find(dialogView(dialog()), RadioButton.class, "Low").performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("LOW", game.prefs.getPerformancePreset());
        assertEquals(60, game.prefs.getSceneScale());
        assertEquals(30, game.prefs.getFpsLimit());
    }

    @Test
    public void g6HudTicksEvery500msExpandsAndRunsConsoleCommands() throws Exception {
        GameActivity game = play(e -> e.putBoolean("developerTools", true).putInt("hudLevel", 2)).get();
        int calls = statsCalls();
        idleFor(500);
        // One ticker chain: one engine sample per 500 ms.
        assertEquals(calls + 1, statsCalls());
        String line = game.statsText.getText().toString();
        // Collapsed line: FPS, frame time with one decimal, optional extras, then the expand
        // marker.
        assertTrue(line, line.matches("\\d+ FPS · \\d+\\.\\dms.*  \\[▼\\]"));

        game.statsText.performClick();
        assertEquals(View.VISIBLE, game.hudExpandedCard.getVisibility());
        assertEquals(View.GONE, game.statsText.getVisibility());
        idleFor(500);
        // The expanded card's detail text is filled in on the next tick, hence the 500 ms wait.
        assertTrue(game.hudDetailText.getText().toString(), game.hudDetailText.getText().toString().contains("Device: Stand-in device"));

        find(game.hudExpandedCard, TextView.class, " [⚡ CMD]").performClick();
        idle();
        // Surrounding spaces are trimmed before the command is sent, so the report shows "cg_fov
        // 85".
        find(dialogView(dialog()), EditText.class, null).setText("  cg_fov 85 ");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(report(), report().contains("last console command: cg_fov 85\n"));
    }

    /** How often the engine was asked for stats, as its log counts the run of repeated calls. */
    private int statsCalls() {
        String tail = engine.nativeLogTail();
        String line = tail.substring(tail.lastIndexOf("nativeStats()"));
        line = line.substring(0, line.indexOf('\n'));
        int at = line.lastIndexOf("[x");
        return at < 0 ? 1 : Integer.parseInt(line.substring(at + 2, line.length() - 1));
    }

    @Test
    public void g7EngineCallbacksAskForTextRumbleAndReportStatus() throws Exception {
        GameActivity game = play(e -> e.putInt("hudLevel", 2)).get();
        NativeListener listener = engine.getListener();
        // Arguments are title, initial text, description and a 12-character limit; the dialog
        // shows all three.
        listener.onKeyboard("Team name", "PES United", "Up to 12 letters", 12);
        AlertDialog keyboard = dialog();
        assertEquals("Team name", ((TextView) keyboard.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Up to 12 letters", message(keyboard));
        EditText input = find(dialogView(keyboard), EditText.class, null);
        assertEquals("PES United", input.getText().toString());
        input.setText("PES City");
        click(keyboard, DialogInterface.BUTTON_POSITIVE);
        // OK answers with 1 and the edited text.
        assertEquals("nativeKeyboardResult(1, PES City)", lastCall("nativeKeyboardResult"));
        listener.onKeyboard("", "", "", 0);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel answers with 0 and empty text.
        assertEquals("nativeKeyboardResult(0, )", lastCall("nativeKeyboardResult"));

        // A non-zero strength starts the vibrator; all-zero values cancel it.
        listener.onRumble(0, 40000, 1000);
        idle();
        assertTrue(shadowOf(game.vibrator).isVibrating());
        listener.onRumble(0, 0, 0);
        idle();
        assertTrue(shadowOf(game.vibrator).isCancelled());

        listener.onStatus("Loading stadium");
        idle();
        assertEquals("Loading stadium", game.statsText.getText().toString());
        // An error status opens a dialog instead of going into the HUD line; its negative button
        // keeps the game open.
        listener.onStatus("No Vulkan 1.3 device found");
        idle();
        assertTrue(message(dialog()).startsWith("No Vulkan 1.3 device found"));
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
    }

    @Test
    public void g8PauseResumeSystemSignalsBackAndExit() throws Exception {
        ActivityController<GameActivity> controller = play(e -> {});
        GameActivity game = controller.get();
        File controls = new File(game.getFilesDir(), "controls.json");
        controller.pause();
        assertTrue(report(), report().contains("(paused)"));
        // Pausing writes the controls layout to disk.
        assertTrue(controls.isFile());
        game.onTrimMemory(15);
        game.onTrimMemory(5);
        // After 15 then 5, the report still shows 15; the resume below brings it back to 0.
        assertTrue(report(), report().contains("memory trim level: 15"));
        // The layout is read again on resume.
        Files.write(controls.toPath(), "{\"version\": 6, \"elements\": [{\"id\": \"a\", \"x\": 0.5}]}".getBytes(StandardCharsets.UTF_8));
        controller.resume();
        idle();
        assertFalse(report(), report().contains("(paused)"));
        assertTrue(report(), report().contains("memory trim level: 0"));
        assertEquals(0.5f, game.overlay.getLayout().findElement("a").xFrac, 0.001f);

        shadowOf(game.getSystemService(PowerManager.class)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        idle();
        // THERMAL_STATUS_SEVERE is reported by its platform value, 3.
        assertTrue(report(), report().contains("thermal status: 3;"));
        ShadowDisplay display = shadowOf(game.getDisplay());
        display.setRefreshRate(90f);
        // Display state changes pass the new 90 Hz refresh rate to the engine.
        display.setState(android.view.Display.STATE_ON);
        idle();
        assertEquals("nativeSetRefreshRate(90.0)", lastCall("nativeSetRefreshRate"));

        // Back closes the layout editor, and otherwise opens the menu.
        menu(game, "Edit controls");
        game.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(game.overlay.getEditing());
        // With the editor closed, back opens the menu; the layout file is deleted so quitting must
        // write it again.
        game.getOnBackPressedDispatcher().onBackPressed();
        idle();
        controls.delete();
        choose("Quit game");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        assertTrue(controls.isFile());
        assertTrue(report(), report().contains("status: stopped"));
        // Destroying the screen stops the game service and kills the process.
        controller.pause().stop().destroy();
        assertEquals(GameService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---- rules ----

    @Test
    public void optionsHandedToTheEngineFollowTheSavedSettings() throws Exception {
        play(e -> e.putBoolean("audio", false).putBoolean("multisampling", false).putInt("renderScale", 3)
                .putInt("sceneScale", 85).putInt("ballScale", 500).putBoolean("fsr", true).putBoolean("heatScale", true)
                .putBoolean("perfHint", false).putBoolean("crowd", false).putInt("fpsLimit", 45)
                .putBoolean("widescreen", false).putInt("textureBudgetMB", 512).putBoolean("lowMemory", true)
                .putFloat("lookX", 2f).putBoolean("lookInvert", true));
        String report = report();
        for (String option : new String[]{"PES17_NO_AUDIO=1", "PES17_NO_MSAA=1", "PES17_SCALE=3",
                "PES17_SCENE_SCALE=0.8500", "PES17_BALL_SCALE=3.00", "PES17_UPSCALER=fsr", "PES17_HEAT_SCALE=1",
                "PES17_LOAD_SCALE=", "PES17_HINT=0", "PES17_NO_CROWD=1", "PES17_FPS_LIMIT=45", "PES17_ASPECT=",
                "PES17_TEXTURE_BUDGET_MB=512", "PES17_NO_SHADOW=1", "PES17_FRAMEGEN="}) {
            // Each option sits on its own report line with a two-space indent, so a prefix such as
            // "PES17_SCALE=3" cannot match a longer value.
            assertTrue(option + "\n" + report, report.contains("  " + option + "\n"));
        }
        // Only lookX and invert were saved; the other look values come out as 1.00, 0.35 and 1.00.
        assertTrue(report, report.contains("look: 2.00 1.00 smoothing 0.35 invert 1 saturation 1.00"));
        assertTrue(report, report.contains("driver: system"));

        // Frame generation caps at 30, an fps_limit file overrides every limit, widescreen hands
        // over the screen's long side over its short side, and the older dynamicScale key stands
        // in for a loadScale never stored.
        File limit = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fps_limit");
        // The file's text is trimmed to 50, and that 50 wins over the 30 that frame generation
        // would set.
        Files.write(limit.toPath(), " 50\n".getBytes(StandardCharsets.UTF_8));
        GameActivity game = play(e -> e.putBoolean("frameGenerationExperimental", true).putBoolean("widescreen", true)
                .putBoolean("dynamicScale", true)).get();
        report = report();
        assertTrue(report, report.contains("  PES17_LOAD_SCALE=1\n"));
        assertTrue(report, report.contains("  PES17_FRAMEGEN=1\n"));
        assertTrue(report, report.contains("  PES17_FPS_LIMIT=50\n"));
        android.graphics.Rect bounds = game.getWindowManager().getMaximumWindowMetrics().getBounds();
        // Widescreen passes long side over short side, formatted to four decimals in a US locale,
        // so the decimal point is a dot.
        float aspect = (float) Math.max(bounds.width(), bounds.height()) / Math.min(bounds.width(), bounds.height());
        assertTrue(report, report.contains(String.format(java.util.Locale.US, "  PES17_ASPECT=%.4f\n", aspect)));
        limit.delete();
        // With the file removed, frame generation caps the limit at 30.
        play(e -> e.putBoolean("frameGenerationExperimental", true));
        assertTrue(report(), report().contains("  PES17_FPS_LIMIT=30\n"));
    }

    @Test
    public void shaderCacheIsTakenFromFilesAndTheMissingAssetSeedsNothing() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getExternalFilesDir(null), "shader_cache.bin");
        File internal = new File(app.getFilesDir(), "shader_cache.bin");
        // No cache anywhere and no bundled asset: the engine is pointed at the empty place.
        cache.delete();
        play(e -> {});
        assertFalse(cache.exists());
        assertTrue(report(), report().contains("  PES17_SHADER_CACHE=" + cache.getPath() + "\n"));
        // A missing cache is taken from the internal one.
        Files.write(internal.toPath(), "internal".getBytes(StandardCharsets.UTF_8));
        // The internal copy's bytes are copied out to the external path.
        play(e -> {});
        assertEquals("internal", new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
        // A cache in place stays as it is.
        Files.write(cache.toPath(), "device".getBytes(StandardCharsets.UTF_8));
        // An existing external cache is not overwritten by the internal one.
        play(e -> {});
        assertEquals("device", new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void padStateBitsAndDeadZone() throws Exception {
        GameActivity game = play(e -> {}).get();
        assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // DPAD_UP, A and MENU together give 4113; after MENU is released 4097 remains, so MENU
        // accounts for 16 and DPAD_UP for 1 beside A's 4096.
        assertTrue(lastCall("nativePadState"), lastCall("nativePadState").startsWith("nativePadState(0, buttons=4113,"));
        assertTrue(key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // BUTTON_C is not mapped and is not consumed.
        assertFalse(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_C));
        assertTrue(lastCall("nativePadState"), lastCall("nativePadState").startsWith("nativePadState(0, buttons=4097,"));

        // Sticks past the 0.08 dead zone are rescaled, Y is turned to "up is positive", a zero
        // left trigger falls back to the brake axis, and the hat rewrites the four d-pad bits.
        stick(game, MotionEvent.AXIS_X, 0.54f, MotionEvent.AXIS_Y, -0.54f, MotionEvent.AXIS_RX, 0.05f,
                MotionEvent.AXIS_RY, 1f, MotionEvent.AXIS_BRAKE, 0.5f, MotionEvent.AXIS_RTRIGGER, 1f,
                MotionEvent.AXIS_HAT_X, -1f);
        // X 0.54 past the 0.08 dead zone rescales to (0.54 - 0.08) / 0.92 = 0.50; Y -0.54 flips to
        // 0.50; RX 0.05 falls inside the zone and becomes 0; RY 1 flips to -1.00; brake 0.5 gives
        // lt 127; the hat replaces the up bit 1 with 4, giving 4100.
        assertEquals("nativePadState(0, buttons=4100, lt=127, rt=255, 0.50 0.50 0.00 -1.00)", lastCall("nativePadState"));
    }

    @Test
    public void overlayTouchesMapToPadButtonsTriggersAndSticks() throws Exception {
        GameActivity game = play(e -> {}).get();
        float[] a = at(game, "a", 0, 0);
        float[] b = at(game, "b", 0, 0);
        touch(game, MotionEvent.ACTION_DOWN, a);
        // Two fingers on "a" and "b" give 4096 + 8192 = 12288; lifting pointer 0 leaves b's 8192.
        touch(game, pointerDown(1), a, b);
        assertTrue(report(), report().contains("touch: buttons=12288 lt=0 rt=0 "));
        touch(game, pointerUp(0), a, b);
        assertTrue(report(), report().contains("touch: buttons=8192 "));
        touch(game, MotionEvent.ACTION_UP, b);
        // The left trigger is all or nothing.
        touch(game, MotionEvent.ACTION_DOWN, at(game, "lt", 0, 0));
        // A touch anywhere on the trigger gives the full 255.
        assertTrue(report(), report().contains("touch: buttons=0 lt=255 rt=0 "));
        touch(game, MotionEvent.ACTION_UP, at(game, "lt", 0, 0));
        // A stick reads in radii from its centre, up positive, and stops at the rim.
        touch(game, MotionEvent.ACTION_DOWN, at(game, "stick", 0.5f, 0));
        // Half a radius right reads 0.50; the pattern allows a negative zero on the Y axis.
        assertTrue(report(), report().matches("(?s).*sticks 0\\.50 -?0\\.00 0\\.00 0\\.00\n.*"));
        // Three radii up is clamped to the rim, reading 1.00.
        touch(game, MotionEvent.ACTION_MOVE, at(game, "stick", 0, -3f));
        assertTrue(report(), report().matches("(?s).*sticks -?0\\.00 1\\.00 0\\.00 0\\.00\n.*"));
        touch(game, MotionEvent.ACTION_UP, at(game, "stick", 0, -3f));
        assertTrue(report(), report().contains("sticks 0.00 0.00 0.00 0.00\n"));
        // L3 is hidden in the default layout: a touch on it presses nothing.
        touch(game, MotionEvent.ACTION_DOWN, at(game, "l3", 0, 0));
        // A hidden control takes no touches, so nothing is pressed.
        assertTrue(report(), report().contains("touch: buttons=0 lt=0 rt=0 "));
    }

    @Test
    public void hudLinePerLevel() throws Exception {
        GameActivity game = play(e -> e.putInt("fpsLimit", 45).putInt("hudLevel", 1)).get();
        idleFor(500);
        assertEquals("45 FPS", game.statsText.getText().toString());
        hud(game, "Medium");
        String line = game.statsText.getText().toString();
        // 22.2 ms is one frame at the 45 fps limit (1000 / 45).
        assertTrue(line, line.matches("45 FPS · 22\\.2ms( · \\d+°C)?"));
        hud(game, "Full");
        line = game.statsText.getText().toString();
        assertTrue(line, line.matches("45 FPS · 22\\.2ms( · \\d+°C)?\nCPU (N/A|\\d+%)( · RAM \\d+M)? · Tex 0MB"));
        hud(game, "Off");
        assertEquals(0, game.prefs.getHudLevel());
        assertEquals(View.GONE, game.hudContainer.getVisibility());
        assertFalse(dialog().isShowing());
        // Turning the HUD off hides its container but leaves the last line's text unchanged.
        assertEquals(line, game.statsText.getText().toString());
    }

    /**
     * Picks a HUD level from the menu, then waits one 500 ms tick so the line is redrawn at that
     * level.
     */
    private static void hud(GameActivity game, String level) {
        menu(game, "Performance HUD");
        choose(level);
        idleFor(500);
    }
}
