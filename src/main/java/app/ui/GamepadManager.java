package app.ui;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.teltevo.recomp.NativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

// Maps input devices to the four pad slots and pushes each slot's state
// across the JNI.
public final class GamepadManager {
    /**
     * Slot indices 0..3 index buttons, axes and triggers, so every value stored in deviceToPad
     * must stay below this.
     */
    static final int MAX_PADS = 4;

    // ── configured state ────────────────────────────────────────────────────────
    public boolean enabled = true; // false = gamepad input stopped
    /**
     * Raw map with boxed Integer keys and values; reads cast back to Integer.
     */
    public final HashMap deviceToPad = new HashMap(); // InputDevice.getDeviceId() → pad slot
    public int mode;

    // ── live state ──────────────────────────────────────────────────────────────
    public final int[] buttons = new int[MAX_PADS];
    /**
     * Four floats per slot, passed to native and the recorder in index order 0..3.
     */
    public final float[][] axes = new float[MAX_PADS][4];
    public final int[][] triggers = new int[MAX_PADS][2];

    /**
     * Applies a dead zone and rescales so the output starts from 0 just past its edge. Example: deadZone
     * 0.08, value 0.54 gives (0.54 - 0.08) / 0.92 = 0.5.
     */
    public static float axisValue(MotionEvent event, int axis) {
        InputDevice inputDevice = event.getDevice();
        InputDevice.MotionRange range = inputDevice != null ? inputDevice.getMotionRange(axis, event.getSource()) : null;
        float value = event.getAxisValue(axis);
        // The dead zone is the device's flat value, never below 0.08; the 0.05 fallback therefore
        // also becomes 0.08.
        float deadZone = Math.max(range != null ? range.getFlat() : 0.05f, 0.08f);
        // A value exactly at the dead-zone edge also returns 0.
        if (Math.abs(value) <= deadZone) return 0f;
        float sign = value < 0 ? -1f : 1f;
        return sign * RangesKt.coerceIn((Math.abs(value) - deadZone) / (1f - deadZone), 0f, 1f);
    }

    public final void pushPadState(int pad) {
        // The recorder gets the same values in the same order as native.
        MacroRecorder.recordEvent(
                pad,
                buttons[pad],
                triggers[pad][0], triggers[pad][1],
                axes[pad][0], axes[pad][1],
                axes[pad][2], axes[pad][3]);
        NativeBridge.INSTANCE.nativePadState(
                pad,
                buttons[pad],
                triggers[pad][0], triggers[pad][1],
                axes[pad][0], axes[pad][1], axes[pad][2], axes[pad][3]
        );
    }

    /**
     * Returns the pad slot of a device, assigning the first free slot (or the mode's
     * slot when none is free) and announcing it to native on first use.
     */
    public final int slotFor(int deviceId) {
        Number mapped = (Integer) deviceToPad.get(deviceId);
        if (mapped != null) return mapped.intValue();

        Integer freeSlot = null;

        // The first slot from this sequence that no device holds wins.
        Iterator<Integer> it = RangesKt.until(mode, MAX_PADS).iterator();
        while (it.hasNext()) {
            Integer candidate = it.next();
            {
                int slot = candidate;
                if (!deviceToPad.containsValue(slot)) {
                    freeSlot = candidate;
                    break;
                }
            }
        }

        // When every slot is taken, the device shares the mode's slot, so two devices drive one
        // slot.
        int pad = freeSlot != null ? freeSlot : mode;
        deviceToPad.put(deviceId, pad);
        // Announced even while enabled is false, unlike refreshConnectedPads.
        NativeBridge.INSTANCE.nativePadConnected(pad, true);

        return pad;
    }

    /**
     * Reconcile PAD_CONNECTED with the currently-attached controllers: attach pads for
     * any new devices, detach pads whose device is gone. While input is stopped, new
     * devices are still mapped but not announced to native.
     */
    public final void refreshConnectedPads() {
        // Device ids seen in this pass; mapped devices missing from it are dropped below.
        HashSet present=new HashSet();
        int[] ids = InputDevice.getDeviceIds();
        int length = ids.length;
        for (int i = 0; i < length; i++) {
            int deviceId = ids[i];
            InputDevice dev = InputDevice.getDevice(deviceId);
            // The device can vanish between enumeration and lookup; virtual devices are skipped.
            if (dev==null||dev.isVirtual()) continue;
            int sources = dev.getSources();
            // Every bit of each source constant must match, not just any shared bit.
            boolean isGamepad = (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
            boolean isJoystick = (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
            if (isGamepad || isJoystick) {
                present.add(deviceId);
                if (!deviceToPad.containsKey(deviceId)) {

                    Integer freeSlot = null;
                    Iterator<Integer> it = RangesKt.until(mode, MAX_PADS).iterator();
                    while (it.hasNext()) {
                        Integer candidate = it.next();
                        {
                            int slot = candidate;
                            if (!deviceToPad.containsValue(slot)) {
                                freeSlot = candidate;
                                break;
                            }
                        }
                    }
                    Integer found = freeSlot;
                    // No fallback slot here: with all slots full the device stays unmapped and is
                    // retried on the next refresh.
                    if (found != null) {
                        int pad = found;
                        deviceToPad.put(deviceId, pad);
                        if (enabled)
                            NativeBridge.INSTANCE.nativePadConnected(pad, true);
                    }
                }
            }
        }

        // Collected first, because removing while iterating keySet would throw
        // ConcurrentModificationException.
        ArrayList gone = new ArrayList();
        for (Object key : deviceToPad.keySet()) {
            if (!present.contains((Integer) key)) gone.add(key);
        }
        for (Object key : gone) {
            int deviceId = (Integer) key;
            Integer slot = (Integer) deviceToPad.remove(deviceId);
            if (slot != null) {
                int pad = slot ;
                buttons[pad] = 0;
                ArraysKt.fill(axes[pad], 0f, 0, axes[pad].length);
                triggers[pad][0] = 0;
                triggers[pad][1] = 0;
                // A disconnect is announced even while input is stopped, unlike a connect.
                NativeBridge.INSTANCE.nativePadConnected(pad, false);
            }
        }
    }

    /**
     * Start/stop gamepad input. When off, every pad slot is zeroed and its state pushed
     * to native. The device→pad map is kept; turning input back on re-enumerates the
     * attached controllers.
     */
    public final void setEnabled(boolean value) {
        // A repeated value does nothing, so native is not notified twice.
        if (enabled == value) return;
        enabled = value;
        NativeBridge.INSTANCE.nativePadEnabled(value);

        // Zeroed state is pushed for all four slots so native keeps no held buttons or deflected
        // sticks.
        if (!value) {
            for (int pad = 0; pad < MAX_PADS; pad++) {
                buttons[pad] = 0;
                ArraysKt.fill(axes[pad], 0f, 0, axes[pad].length);
                triggers[pad][0] = 0;
                triggers[pad][1] = 0;
                pushPadState(pad);
            }
        } else {
            refreshConnectedPads();
        }
    }

    /** Switch input modes at runtime. */
    public final void setMode(int value) {
        int clamped = RangesKt.coerceIn(value, 0, 1); // clamp to 0..1
        if (mode == clamped) return;
        mode = clamped;

        // Every slot is zeroed and pushed; mapped slots are reported disconnected first.
        for (int i = 0; i < MAX_PADS; i++) {
            if (deviceToPad.containsValue(i)) {
                NativeBridge.INSTANCE.nativePadConnected(i, false);
            }
            buttons[i] = 0;
            ArraysKt.fill(axes[i], 0f, 0, axes[i].length);
            int[] slotTriggers = triggers[i];

            Arrays.fill(triggers[i], 0, slotTriggers.length, 0);
            pushPadState(i);
        }
        // Cleared only after the loop, since containsValue above needs the old mapping.
        deviceToPad.clear();
        // While stopped the map stays empty; setEnabled(true) rebuilds it.
        if (enabled) refreshConnectedPads();
    }

}
