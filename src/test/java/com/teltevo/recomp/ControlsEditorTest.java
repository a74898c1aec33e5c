/*
 * Robolectric tests of the controls editor, opened through the settings screen, together with the
 * rules of the controls.json file it saves. The first test selects a control by tap, drags it with
 * grid snapping, pinches to resize it, nudges the size and opacity bars, flips switches, and runs
 * the reset and close actions, reading the saved JSON after each step. The second test saves a
 * layout and reloads it, then hand-edits the file to show that loaded values are clamped and that
 * a file with the wrong version is replaced by the defaults. touchEvent builds touchscreen events
 * with several pointers, and saved reads one element back from the file.
 */
package com.teltevo.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.ui.ControlElement;
import app.ui.ControllerLayoutView;
import app.ui.OverlayPanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The controls editor as the settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ControlsEditorTest {
    /**
     * This is the file the editor saves to. Because the tests check when it appears and when it is
     * deleted, nothing is written before the first edit.
     */
    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "controls.json");

    /**
     * The editor is the activity started by clicking settings_exit_game on the settings screen;
     * idle runs after setup, before the editor is returned.
     */
    static ActivityController<ControlsEditorActivity> openEditor() {
        SettingsActivity settings = SettingsActivityTest.openSettings().get();
        settings.findViewById(R.id.settings_exit_game).performClick();
        ActivityController<ControlsEditorActivity> editor =
                Robolectric.buildActivity(ControlsEditorActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        SettingsActivityTest.idle();
        return editor;
    }

    /** A touch from the touchscreen with one pointer per (x, y) pair. */
    static MotionEvent touchEvent(int action, float... xy) {
        // Coordinates come in x, y pairs; integer division ignores an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order from 0, so pointer index and id match. The second
            // pair is therefore pointer 1, which the POINTER_DOWN and POINTER_UP actions below
            // refer to.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, button state, device id, edge flags
        // and flags are 0, and the x and y precisions are 1, with the source marked as a
        // touchscreen.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Sends a touch to the view with one pointer per (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(touchEvent(action, xy));
    }

    static void tap(ControllerLayoutView overlay, ControlElement element) {
        // Element positions are fractions of the overlay, so they are scaled by its current pixel
        // size to reach the touch point the overlay maps back to the element.
        float x = element.xFrac * overlay.getWidth();
        float y = element.yFrac * overlay.getHeight();
        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, MotionEvent.ACTION_UP, x, y);
    }

    JSONObject saved(String id) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Every save must carry version 6. The second test shows that a file with another version
        // is dropped on load.
        assertEquals(6, json.getInt("version"));
        JSONArray elements = json.getJSONArray("elements");
        for (int i = 0; i < elements.length(); i++) {
            if (elements.getJSONObject(i).getString("id").equals(id)) return elements.getJSONObject(i);
        }
        // A missing id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    @Test
    public void editorSelectsMovesResizesEditsResetsAndSaves() throws Exception {
        ActivityController<ControlsEditorActivity> controller = openEditor();
        ControlsEditorActivity editor = controller.get();
        ControllerLayoutView overlay = editor.overlay;
        OverlayPanel panel = editor.controlsPanel;
        // The editor opens in editing mode with its panel hidden and only the hint bar showing; l3
        // is hidden in the default layout.
        assertTrue(overlay.getEditing());
        assertEquals(View.GONE, panel.getPanelView().getVisibility());
        assertEquals(View.VISIBLE, panel.getHintBar().getVisibility());
        assertFalse(overlay.getLayout().findElement("l3").visible);

        ControlElement a = overlay.getLayout().findElement("a");
        tap(overlay, a);
        assertSame(a, panel.target);
        assertEquals(View.VISIBLE, panel.getPanelView().getVisibility());
        assertEquals("Editing: CROSS", panel.getTitleText().getText().toString());
        // Selecting a control writes nothing; the file appears only with the first edit.
        assertFalse(file.exists());

        // Drag with the grid on: the finger ends at (170, 437), the control at the 24 px grid point
        // (168, 432). The edit is saved at once.
        panel.getGlobalSwitch().performClick();
        assertTrue(overlay.getSnapToGrid());
        // The drag starts on the control's current point, so the touch grabs it rather than empty
        // space.
        touch(overlay, MotionEvent.ACTION_DOWN, a.xFrac * overlay.getWidth(), a.yFrac * overlay.getHeight());
        touch(overlay, MotionEvent.ACTION_MOVE, 170, 437);
        touch(overlay, MotionEvent.ACTION_UP, 170, 437);
        // The snapped pixel point is stored as a fraction: 168 = 7 × 24 and 432 = 18 × 24, divided
        // by the overlay size.
        assertEquals(168f / overlay.getWidth(), a.xFrac, 1e-4);
        assertEquals(432f / overlay.getHeight(), a.yFrac, 1e-4);
        assertEquals(a.xFrac, saved("a").getDouble("x"), 1e-4);

        // Pinch from 80 px apart to 40: half of 68 dp, held at the 36 dp floor.
        touch(overlay, MotionEvent.ACTION_DOWN, 168, 432);
        // POINTER_DOWN, with index 1 shifted into the action bits, adds the second finger 80 px to
        // the right of the first.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 168, 432, 248, 432);
        // The second finger moves in to 40 px apart, a ratio of 0.5, so 68 dp would become 34 dp,
        // below the 36 dp floor, and the size stops at 36.
        touch(overlay, MotionEvent.ACTION_MOVE, 168, 432, 208, 432);
        touch(overlay, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 168, 432, 208, 432);
        touch(overlay, MotionEvent.ACTION_UP, 168, 432);
        assertEquals(36f, a.sizeDp, 1e-4);
        assertEquals(36.0, saved("a").getDouble("size"), 1e-4);

        // Size and opacity move in steps of 5 of 100; onPause saves them.
        panel.getSizeSeek().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        panel.getOpacitySeek().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(36f + 164f * 0.05f, a.sizeDp, 1e-3);
        assertEquals(0.40f, a.alpha, 1e-4);
        // Bar changes are only saved once pause runs. resume keeps the editor alive for the steps
        // that follow.
        controller.pause().resume();
        assertEquals(0.40, saved("a").getDouble("alpha"), 1e-4);
        // The visible and hold switches are saved at once: the file is checked without another
        // pause, and hold is stored as toggle.
        panel.getVisibleSwitch().performClick();
        panel.getHoldSwitch().performClick();
        assertFalse(saved("a").getBoolean("visible"));
        assertTrue(saved("a").getBoolean("toggle"));

        // Reset control puts only the selected control back.
        ControlElement y = overlay.getLayout().findElement("y");
        // y is changed in memory only, to show that resetting the selected control leaves the
        // other controls alone.
        y.sizeDp = 90f;
        panel.getButtonRow().findViewById(R.id.actionButton).performClick();
        // Reset swaps in a fresh element object, so it is looked up again, and the panel's target
        // follows the new object.
        ControlElement fresh = overlay.getLayout().findElement("a");
        assertEquals(68f, fresh.sizeDp, 1e-4);
        assertTrue(fresh.visible);
        assertSame(fresh, panel.target);
        assertEquals(90f, overlay.getLayout().findElement("y").sizeDp, 1e-4);

        // Reset all asks first, then restores every control and clears the selection.
        panel.getButtonRow().findViewById(R.id.resetButton).performClick();
        SettingsActivityTest.idle();
        // Reset all waits for the confirm dialog's positive button; after it, every control is
        // back to 68 dp and the file holds the defaults.
        SettingsActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(68f, overlay.getLayout().findElement("y").sizeDp, 1e-4);
        assertNull(panel.target);
        assertEquals(68.0, saved("y").getDouble("size"), 1e-4);

        // The close button finishes the editor, and in a newly opened editor the system back
        // action does the same.
        panel.getButtonRow().findViewById(R.id.closeButton).performClick();
        assertTrue(editor.isFinishing());
        ControlsEditorActivity again = openEditor().get();
        again.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
    }

    // Rules: a saved layout (version 6) comes back clamped to its ranges; an older version is
    // dropped for the defaults.
    @Test
    public void layoutFileRoundTripAndVersionRule() throws Exception {
        ActivityController<ControlsEditorActivity> controller = openEditor();
        ControlElement b = controller.get().overlay.getLayout().findElement("b");
        // The default x is kept so it can be compared after the file with the wrong version is
        // rejected.
        float defaultX = b.xFrac;
        b.xFrac = 0.5f;
        b.alpha = 0.7f;
        b.toggle = true;
        // pause saves the changes, and destroy ends this editor, so the next open has to read them
        // back from the file.
        controller.pause().stop().destroy();
        ControlElement loaded = openEditor().get().overlay.getLayout().findElement("b");
        assertEquals(0.5f, loaded.xFrac, 1e-4);
        assertEquals(0.7f, loaded.alpha, 1e-4);
        assertTrue(loaded.toggle);

        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Only b is kept, with values out of range: x 5, size 2000 and alpha 0. On load these come
        // back as 0.98, 900 dp and 0.05, the edges of each range.
        JSONObject saved = saved("b").put("x", 5).put("size", 2000).put("alpha", 0);
        json.put("elements", new JSONArray().put(saved));
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        loaded = openEditor().get().overlay.getLayout().findElement("b");
        assertEquals(0.98f, loaded.xFrac, 1e-4);
        assertEquals(900f, loaded.sizeDp, 1e-4);
        assertEquals(0.05f, loaded.alpha, 1e-4);

        // A version of 5 makes the loader ignore the file: b falls back to its default x and the
        // file is deleted.
        Files.write(file.toPath(), json.put("version", 5).toString().getBytes(StandardCharsets.UTF_8));
        loaded = openEditor().get().overlay.getLayout().findElement("b");
        assertEquals(defaultX, loaded.xFrac, 1e-4);
        assertFalse(file.exists());
    }
}
