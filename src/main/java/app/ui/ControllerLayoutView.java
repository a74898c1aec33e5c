/*
 * Turns a ControlLayout into an on-screen pad and turns its touches into pad input. Element
 * positions are kept as fractions of the view's width and height, and sizes in dp, so the geometry
 * helpers convert them to pixels with the current view size and density on every use. In play
 * mode, touches fill the pointer, stick, pressed and toggled collections. sendTouchState folds
 * those into one button mask, two trigger values and two clamped stick vectors for MacroRecorder
 * and NativeBridge, while the look pointer streams raw deltas straight to NativeBridge. onDraw
 * reads the same collections, so pressed and deflected states appear on the next invalidate.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.recomp.NativeBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

// Touch-control overlay: draws the layout's elements and, when not editing, turns
// touches into pad state that is sent to the native side. In edit mode it supports
// tap-to-select, drag-to-move (with optional grid snap) and two-finger pinch-to-resize;
// edits change the held layout in place and are reported through onLayoutEdited.
public final class ControllerLayoutView extends View {

    /**
     * Resolved on first access through getPrefs and cast to SettingsStore; only the vibration flag
     * is read from it, when a non-look element is touched in play mode.
     */
    public final Lazy prefsProvider;
    private final SettingsStore getPrefs() {
        return (SettingsStore) prefsProvider.getValue();
    }

    /**
     * Hit tests, overlap resolution, state sending and drawing all iterate this list in order.
     * setLayout also resets pad state, which a direct assignment to this field skips.
     */
    public ControlLayout layout;
    /**
     * Switches both onTouchEvent and onDraw between play and edit behaviour; setEditing also
     * resets pad state and drops the selection when editing ends.
     */
    public boolean editing;
    public boolean snapToGrid;
    /**
     * Element outlined in edit mode; select sets it and notifies the listener, and setEditing
     * clears it on leaving edit mode.
     */
    public ControlElement selected;

    // live pad state
    public final HashMap pointerElements = new HashMap();
    /**
     * pointerElements maps a pointer id to the element that pointer went down on, so later moves
     * and the lift reach the same element even if the finger slides off it. Here each held stick's
     * element id maps to a two-item array of x and y in -1..1, present only while a finger holds
     * the stick.
     */
    public final HashMap stickValues = new HashMap();
    /**
     * Element ids held by a finger right now; an id leaves this set when that finger lifts.
     */
    public final HashSet pressedButtons = new HashSet();
    /**
     * Ids of toggle-style buttons and triggers that are latched on; a touch adds the id and the
     * next touch removes it, and sendTouchState treats them like held buttons.
     */
    public final HashSet toggledButtons = new HashSet();
    /**
     * Pointer id steering the look area, or -1 when none; only one pointer looks at a time, and a
     * new touch on a look area takes over this slot.
     */
    public int lookPointerId = -1;
    /**
     * Last seen position of the look pointer, used by updateLookDelta to turn absolute positions
     * into per-sample deltas.
     */
    public float lookX;
    public float lookY;

    // editing state
    public int pointerId = -1;
    /**
     * Element being dragged or resized by the current edit gesture; pointerId holds the finger
     * that drags it, -1 when none.
     */
    public ControlElement activeElement;
    /**
     * Offset from the touch point to the element's centre at touch-down, added on every move so
     * the element keeps the grab point instead of snapping its centre under the finger.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Pinch baseline captured when the second finger lands: the new size is startPinchSize times
     * the current finger distance divided by startPinchDistance.
     */
    public float startPinchDistance;
    public float startPinchSize;
    /**
     * True while a two-finger pinch runs; while set, moves resize instead of drag.
     */
    public boolean pinching;
    /**
     * Lets the up handler run overlap resolution and the edited callback only when the gesture
     * really changed position or size.
     */
    public boolean elementMoved;

    /**
     * Receives the newly selected element, or null, from select, and the active element again on
     * each pinch step so a listener can show the new size.
     */
    public Function1 selectionListener;
    /**
     * Called once at the end of an edit gesture that moved or resized an element.
     */
    public Function0 layoutEditedListener;
    /**
     * Picks between two label, colour and symbol styles for face buttons and stick labels.
     */
    public boolean playStation = true;
    /**
     * Pixels per dp, read once at construction; every dp-based size in this view is multiplied by
     * it.
     */
    public final float density;

    /**
     * Paints and the triangle path are created once and reconfigured during drawing, so onDraw
     * allocates no paint objects.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint stickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path trianglePath = new Path();
    /**
     * Scratch rectangles: hitRect is overwritten by each isHit on a look area, each look-area draw
     * and each look selection outline, so its contents hold only right after computeBounds fills
     * it.
     */
    public final RectF hitRect = new RectF();
    public final RectF arcRect = new RectF();

    public ControllerLayoutView(AppCompatActivity context) {
        super(context, null);
        // The Lazy defers building the preferences object until first use.
        this.prefsProvider = LazyKt.lazy(new DriverLoadTask(context, 1));
        // A default layout is built here, so drawing and touch handling have elements before
        // setLayout is called.
        this.layout = AppUtils.createControlLayout(800.0f, 360.0f);
        this.playStation = true;
        this.density = getResources().getDisplayMetrics().density;

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Base stroke of 2 dp; onDraw sets strokePaint's width before each of its uses, so this
        // value only lasts until the first draw.
        strokePaint.setStrokeWidth(2.0f * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        linePaint.setStyle(Paint.Style.STROKE);
        stickPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStyle(Paint.Style.FILL);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2.0f * density);
        // Dash pattern of 10 dp on and 8 dp off, used for the look-area outline in edit mode.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10.0f * density, 8.0f * density}, 0));

        // The view takes neither focus nor clicks, so all input arrives through onTouchEvent;
        // setWillNotDraw(false) keeps onDraw being called.
        setFocusable(false);
        setClickable(false);
        setWillNotDraw(false);
    }

    public final void setLayout(ControlLayout layout) {
        // Pad state refers to element ids of the old layout, so it is cleared with reset before
        // the next draw.
        this.layout = layout;
        reset();
        invalidate();
    }

    public final void setEditing(boolean editing) {
        // A repeated call with the same value returns early, so pad state is not reset needlessly.
        if (this.editing == editing) {
            return;
        }
        this.editing = editing;
        // editing is updated before reset runs, so toggled buttons are cleared only on entering
        // edit mode and are not sent as held while the pad is being edited.
        reset();
        ControlElement element = this.selected;
        // Leaving edit mode drops the selection without notifying the selection listener, unlike
        // select.
        if (!editing) {
            element = null;
        }
        this.selected = element;
        invalidate();
    }

    public final void setSnapToGrid(boolean snap) {
        // Read on each drag move, so the change applies from the next move on.
        this.snapToGrid = snap;
    }

    public final void setPlayStation(boolean value) {
        // Only a real change triggers a redraw.
        if (this.playStation == value) {
            return;
        }
        this.playStation = value;
        invalidate();
    }

    public final void setOnSelectionChanged(Function1 listener) {
        this.selectionListener = listener;
    }

    public final void setOnLayoutEdited(Function0 listener) {
        this.layoutEditedListener = listener;
    }

    public final ControlLayout getLayout() {
        return this.layout;
    }

    public final ControlElement getSelected() {
        return this.selected;
    }

    public final boolean getEditing() {
        return this.editing;
    }

    public final boolean getSnapToGrid() {
        return this.snapToGrid;
    }

    public final boolean getPlayStation() {
        return this.playStation;
    }

    public final Function0 getOnLayoutEdited() {
        return this.layoutEditedListener;
    }

    public final Function1 getOnSelectionChanged() {
        return this.selectionListener;
    }

    // --- geometry --------------------------------------------------------

    public final float radius(ControlElement e) {
        // Radius in pixels is half the element's dp size; sizeDp 72 at density 2 gives 72 px.
        return e.sizeDp * density * 0.5f;
    }

    public final boolean isHit(ControlElement e, float x, float y) {
        // Look areas are hit-tested against their flat rectangle; every other kind uses a circle.
        if (e.kind == ControlKind.LOOK) {
            RectF r = hitRect;
            computeBounds(e, r);
            return r.contains(x, y);
        }
        float cx = e.xFrac * (float) getWidth();
        float cy = e.yFrac * (float) getHeight();
        // The circular hit area reaches 6 dp past the drawn radius: a 72 px radius at density 2
        // accepts touches up to 84 px from the centre.
        float hit = radius(e) + 6.0f * density;
        return (float) Math.hypot(x - cx, y - cy) <= hit;
    }

    // Bounds are 0.62 times as tall as they are wide.
    public final void computeBounds(ControlElement e, RectF out) {
        // With r = 100 px the rectangle spans 200 px across and 124 px down, centred on the
        // element.
        float r = radius(e);
        float cx = e.xFrac * (float) getWidth();
        float cy = e.yFrac * (float) getHeight();
        out.set(cx - r, cy - r * 0.62f, cx + r, cy + r * 0.62f);
    }

    public final ControlElement elementAt(float x, float y, boolean includeHidden) {
        // Two passes over the same list: any matching non-look element wins over a look area
        // beneath it, and within a pass the first element in list order wins. Play mode passes
        // includeHidden false so hidden elements ignore touches; edit mode passes true so they can
        // still be picked.
        ArrayList elements = this.layout.elements;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ControlElement e = (ControlElement) iterator.next();
            if (e.kind != ControlKind.LOOK && (e.visible || includeHidden) && isHit(e, x, y)) {
                return e;
            }
        }
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ControlElement e = (ControlElement) iterator.next();
            if (e.kind == ControlKind.LOOK && (e.visible || includeHidden) && isHit(e, x, y)) {
                return e;
            }
        }
        return null;
    }

    // Pushes a non-look element away from the other visible non-look elements in up to
    // 24 passes, keeping it inside the view.
    public final void resolveOverlaps(ControlElement element) {
        // Fractions cannot be turned into pixels before the view has a size, so nothing is moved
        // then.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Look areas are never pushed, and they are also skipped as obstacles below.
        if (element.kind == ControlKind.LOOK) {
            return;
        }
        float gap = 14.0f * density;
        float inset = 8.0f * density;
        // Each pass moves the element once for every neighbour it still overlaps, and the loop
        // stops early on the first pass with no overlap. Only the edited element moves; the others
        // keep their places.
        for (int pass = 0; pass < 24; pass++) {
            boolean moved = false;
            for (Iterator iterator = this.layout.elements.iterator(); iterator.hasNext();) {
                ControlElement other = (ControlElement) iterator.next();
                if (other == element || !other.visible || other.kind == ControlKind.LOOK) {
                    continue;
                }
                float dx = element.xFrac * getWidth() - other.xFrac * getWidth();
                float dy = element.yFrac * getHeight() - other.yFrac * getHeight();
                float dist = (float) Math.hypot(dx, dy);
                // Worked case at density 2: radii of 40 px each plus a 28 px gap need 108 px
                // between centres. A distance of 60 px gives an overlap of 48 px, so the element
                // moves 48 px straight away from the other centre.
                float minDist = radius(element) + radius(other) + gap;
                if (dist >= minDist) {
                    continue;
                }
                float ux;
                float uy;
                // Near-coincident centres give no usable direction, so the push goes horizontally
                // toward the view's middle: an element right of centre moves left, otherwise
                // right.
                if (dist > 0.5f) {
                    ux = dx / dist;
                    uy = dy / dist;
                } else {
                    ux = element.xFrac * getWidth() > (float) getWidth() / 2.0f ? -1.0f : 1.0f;
                    uy = 0.0f;
                }
                float overlap = minDist - dist;
                float margin = radius(element) + inset;
                float newX = ux * overlap + element.xFrac * getWidth();
                float newY = uy * overlap + element.yFrac * getHeight();
                // Clamping keeps the whole circle plus 8 dp inside the view; Math.max keeps the
                // range valid when the view is narrower than two margins, in which case the
                // element is pinned at the margin.
                newX = RangesKt.coerceIn(newX, margin, Math.max(margin, (float) getWidth() - margin));
                newY = RangesKt.coerceIn(newY, margin, Math.max(margin, (float) getHeight() - margin));
                element.xFrac = newX / (float) getWidth();
                element.yFrac = newY / (float) getHeight();
                moved = true;
            }
            if (!moved) {
                break;
            }
        }
        invalidate();
    }

    @SuppressWarnings("unchecked")
    public final void select(ControlElement element) {
        // Stores the selection and hands it to the listener; the value is null after an edit-mode
        // tap on empty space.
        this.selected = element;
        Function1 listener = this.selectionListener;
        if (listener != null) {
            listener.invoke(element);
        }
        invalidate();
    }

    // --- live pad state --------------------------------------------------

    public final void reset() {
        // Clears held input; toggled buttons are cleared only in edit mode, so in play mode
        // latched toggles are still reported after a reset.
        pointerElements.clear();
        stickValues.clear();
        pressedButtons.clear();
        if (editing) {
            toggledButtons.clear();
        }
        lookPointerId = -1;
        // Native calls are made only once the bridge reports it is loaded; the look is ended and
        // the cleared state is sent so nothing stays held on the native side.
        if (NativeBridge.INSTANCE.isLoaded()) {
            NativeBridge.INSTANCE.nativeLookEnd();
            sendTouchState();
        }
        invalidate();
    }

    public final void updateStick(ControlElement element, float x, float y) {
        // Maps a touch to stick axes in units of the radius, with y flipped so up is positive. At
        // r = 100 px, a touch 60 px right and 80 px above centre gives (0.6, 0.8); a touch 150 px
        // right gives 1.5, scaled back onto the unit circle as (1.0, 0).
        float r = radius(element);
        float cx = element.xFrac * getWidth();
        float cy = element.yFrac * getHeight();
        float nx = (x - cx) / r;
        float ny = -(y - cy) / r;
        float magnitude = (float) Math.hypot(nx, ny);
        // Only vectors longer than 1 are scaled, so the direction is kept and positions inside the
        // circle stay proportional.
        if (magnitude > 1.0f) {
            nx /= magnitude;
            ny /= magnitude;
        }
        stickValues.put(element.id, new float[]{nx, ny});
    }

    public final void updateLookDelta(float x, float y) {
        // The delta is measured from the previous sample, and the stored position advances on
        // every call; zero deltas are not sent.
        float dx = x - lookX;
        float dy = y - lookY;
        lookX = x;
        lookY = y;
        if (dx != 0.0f || dy != 0.0f) {
            NativeBridge.INSTANCE.nativeLookDelta(dx, dy);
        }
    }

    public final void sendTouchState() {
        // Rebuilds the whole pad state from the collections on each call rather than sending
        // changes; hidden elements contribute nothing even while held.
        int buttons = 0;
        int lt = 0;
        int rt = 0;
        float lx = 0.0f;
        float ly = 0.0f;
        float rx = 0.0f;
        float ry = 0.0f;
        ArrayList elements = this.layout.elements;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ControlElement e = (ControlElement) iterator.next();
            if (!e.visible) {
                continue;
            }
            // Latched toggles count the same as held buttons.
            boolean pressed = pressedButtons.contains(e.id) || toggledButtons.contains(e.id);
            switch (e.kind) {
                case LOOK:
                    break;
                case BUTTON:
                    if (pressed) {
                        // Each button's value is OR-ed into one mask, so two elements with the
                        // same value act as one bit.
                        buttons |= e.value;
                        break;
                    } else {
                        break;
                    }
                case TRIGGER:
                    if (pressed) {
                        // Trigger value 0 drives the left trigger and any other value the right; a
                        // pressed trigger is always full scale, 255.
                        if (e.value == 0) {
                            lt = 255;
                            break;
                        } else {
                            rt = 255;
                            break;
                        }
                    } else {
                        break;
                    }
                case STICK:
                    float[] values = (float[]) stickValues.get(e.id);
                    if (values != null) {
                        // Stick value 0 feeds the left stick and any other value the right;
                        // several sticks on one side add up and are clamped below.
                        if (e.value == 0) {
                            lx += values[0];
                            ly += values[1];
                            break;
                        } else {
                            rx += values[0];
                            ry += values[1];
                            break;
                        }
                    } else {
                        break;
                    }
            }
        }
        // While a macro plays back, live touch state is neither recorded nor sent, though the
        // collections above still track the touches.
        if (MacroRecorder.playing) {
            return;
        }
        // Sums are clamped per axis: two left sticks at x = 0.8 add to 1.6, which is sent as 1.0.
        float lxClamped = RangesKt.coerceIn(lx, -1.0f, 1.0f);
        float lyClamped = RangesKt.coerceIn(ly, -1.0f, 1.0f);
        float rxClamped = RangesKt.coerceIn(rx, -1.0f, 1.0f);
        float ryClamped = RangesKt.coerceIn(ry, -1.0f, 1.0f);
        // The same clamped values go first to MacroRecorder, then to NativeBridge.
        MacroRecorder.recordEvent(4, buttons, lt, rt, lxClamped, lyClamped, rxClamped, ryClamped);
        NativeBridge.INSTANCE.nativeTouchState(buttons, lt, rt, lxClamped, lyClamped, rxClamped, ryClamped);
    }

    // --- touch handling --------------------------------------------------

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Edit mode is handled wholly in this branch and never changes pad state; every edit-mode
        // action returns true so the rest of the gesture keeps arriving.
        if (this.editing) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    // Hidden elements can be picked in edit mode so they can still be selected and
                    // moved.
                    ControlElement touched = elementAt(x, y, true);
                    if (touched != null) {
                        select(touched);
                        // On ACTION_DOWN the only pointer is at index 0; its id is tracked because
                        // indices can shift as other fingers come and go.
                        this.pointerId = event.getPointerId(0);
                        this.activeElement = touched;
                        // With the centre at 300 px and the touch at 280 px the offset is 20 px,
                        // which keeps the grab point under the finger while dragging.
                        this.touchOffsetX = touched.xFrac * getWidth() - x;
                        this.touchOffsetY = touched.yFrac * getHeight() - y;
                        this.elementMoved = false;
                        return true;
                    } else {
                        // A tap on empty space clears both the selection and the gesture target.
                        select(null);
                        this.activeElement = null;
                        this.pointerId = -1;
                        return true;
                    }
                }
                case MotionEvent.ACTION_MOVE: {
                    // The element grabbed at touch-down takes priority; the selected element is
                    // used when nothing was grabbed.
                    ControlElement active = this.activeElement != null ? this.activeElement : this.selected;
                    if (active == null) {
                        return true;
                    }
                    // Resizing runs only while two or more pointers are down; a start distance of
                    // 200 px growing to 300 px scales sizeDp 80 to 120.
                    if (this.pinching && event.getPointerCount() >= 2) {
                        float scale = pinchDistance(event) / this.startPinchDistance;
                        float size = this.startPinchSize * scale;
                        // Look areas allow 120 to 900 dp, other elements 36 to 200 dp.
                        float min = active.kind == ControlKind.LOOK ? 120.0f : 36.0f;
                        float max = active.kind == ControlKind.LOOK ? 900.0f : 200.0f;
                        active.sizeDp = RangesKt.coerceIn(size, min, max);
                        this.elementMoved = true;
                        // The listener is called again on each resize step with the same element.
                        Function1 listener = this.selectionListener;
                        if (listener != null) {
                            listener.invoke(active);
                        }
                        invalidate();
                        return true;
                    }
                    // Dragging follows only the pointer from ACTION_DOWN; once that finger is
                    // gone, moves are ignored.
                    int index = event.findPointerIndex(this.pointerId);
                    if (index < 0) {
                        return true;
                    }
                    float x = event.getX(index) + this.touchOffsetX;
                    float y = event.getY(index) + this.touchOffsetY;
                    if (this.snapToGrid) {
                        // Snaps the element centre to a 24 dp grid: at density 2 the grid is 48
                        // px, so x = 130 px becomes round(2.71) = 3 cells, 144 px. Snapping comes
                        // before clamping, so an edge clamp can leave the centre off the grid.
                        float grid = 24.0f * density;
                        x = MathKt.roundToInt(x / grid) * grid;
                        y = MathKt.roundToInt(y / grid) * grid;
                    }
                    // Keeps the centre at least 8 dp from each edge; Math.max(1, …) below avoids
                    // dividing by zero before the view has a size.
                    float margin = 8.0f * density;
                    float nx = RangesKt.coerceIn(x, margin, (float) getWidth() - margin);
                    float ny = RangesKt.coerceIn(y, margin, (float) getHeight() - margin);
                    active.xFrac = nx / Math.max(1, getWidth());
                    active.yFrac = ny / Math.max(1, getHeight());
                    this.elementMoved = true;
                    invalidate();
                    return true;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    ControlElement active = this.activeElement != null ? this.activeElement : this.selected;
                    // A pinch starts only when exactly the second finger lands and there is a
                    // target; a third finger starts nothing new.
                    if (active != null && event.getPointerCount() == 2) {
                        this.pinching = true;
                        // The distance is floored at 1 px so the scale computed on moves never
                        // divides by zero.
                        this.startPinchDistance = Math.max(1.0f, pinchDistance(event));
                        this.startPinchSize = active.sizeDp;
                        return true;
                    }
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // getPointerCount still counts the lifting finger, so a count above 2 means at
                    // least two fingers remain and the pinch goes on.
                    if (event.getPointerCount() > 2) {
                        return true;
                    }
                    this.pinching = false;
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Overlap resolution and the edited callback run once per gesture, when the
                    // last finger lifts or the gesture is cancelled, and only if something moved
                    // or was resized.
                    if (this.elementMoved) {
                        ControlElement moved = this.activeElement != null ? this.activeElement : this.selected;
                        if (moved != null) {
                            resolveOverlaps(moved);
                        }
                        Function0 callback = this.layoutEditedListener;
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                    // Gesture fields are cleared so the next ACTION_DOWN starts fresh; the
                    // selection itself stays.
                    this.pointerId = -1;
                    this.activeElement = null;
                    this.pinching = false;
                    this.elementMoved = false;
                    return true;
                }
                default:
                    return true;
            }
        }

        // A cancelled gesture in play mode releases everything through reset, which also ends the
        // look and sends the cleared state.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            reset();
            return true;
        }
        // ACTION_UP and ACTION_POINTER_UP are handled alike: getActionIndex names the finger that
        // lifted.
        boolean pointerUp = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || event.getActionMasked() == MotionEvent.ACTION_UP;
        boolean changed = false;
        if (pointerUp) {
            int pointerId = event.getPointerId(event.getActionIndex());
            // Lifting the look finger ends the look on the native side but does not mark the pad
            // as changed.
            if (pointerId == lookPointerId) {
                lookPointerId = -1;
                NativeBridge.INSTANCE.nativeLookEnd();
            } else {
                // A finger that went down on empty space has no entry, so nothing changes. A
                // toggle's id is never put in pressedButtons, so lifting it leaves the latch as it
                // is.
                ControlElement removed = (ControlElement) pointerElements.remove(pointerId);
                if (removed != null) {
                    changed = true;
                    String id = removed.id;
                    if (removed.kind == ControlKind.STICK) {
                        stickValues.remove(id);
                    } else {
                        pressedButtons.remove(id);
                    }
                }
            }
        }
        // For ACTION_DOWN and ACTION_POINTER_DOWN only the new finger, at getActionIndex, is
        // looked up; fingers already down keep their elements.
        boolean down = event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
        if (down) {
            int index = event.getActionIndex();
            int pointerId = event.getPointerId(index);
            float x = event.getX(index);
            float y = event.getY(index);
            ControlElement touched = elementAt(x, y, false);
            if (touched != null) {
                // A look touch only records its start point; deltas go out on later moves, with no
                // haptic feedback and no pad-state send.
                if (touched.kind == ControlKind.LOOK) {
                    lookPointerId = pointerId;
                    lookX = x;
                    lookY = y;
                } else {
                    changed = true;
                    SettingsStore prefs = getPrefs();
                    // The vibration preference defaults to on, and FLAG_IGNORE_GLOBAL_SETTING lets
                    // this preference decide instead of the system touch-feedback setting. Any
                    // error from the haptic call is swallowed so the input still goes through.
                    if (prefs.prefs.getBoolean("vibration", true)) {
                        try {
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        } catch (Throwable ignored) {
                        }
                    }
                    // Stored before the per-kind update so later moves and the lift of this finger
                    // find the element.
                    pointerElements.put(pointerId, touched);
                    switch (touched.kind) {
                        case LOOK:
                            break;
                        case BUTTON:
                        case TRIGGER:
                            // Toggle elements flip on each touch-down: remove returns false when
                            // the id was absent, and then the id is added.
                            if (touched.toggle) {
                                if (!toggledButtons.remove(touched.id)) {
                                    toggledButtons.add(touched.id);
                                }
                                break;
                            } else {
                                pressedButtons.add(touched.id);
                                break;
                            }
                        case STICK:
                            // The stick reacts at touch-down and not only on the first move, so a
                            // touch off-centre deflects it at once.
                            updateStick(touched, x, y);
                            break;
                    }
                }
            }
        }
        boolean move = event.getActionMasked() == MotionEvent.ACTION_MOVE;
        if (move) {
            int pointerCount = event.getPointerCount();
            // Every pointer is checked on each move because one MotionEvent carries all fingers.
            for (int index = 0; index < pointerCount; index++) {
                int pointerId = event.getPointerId(index);
                float x = event.getX(index);
                float y = event.getY(index);
                if (pointerId == lookPointerId) {
                    // Samples batched into this event are replayed in order before the current
                    // one, so the native side gets every intermediate delta instead of one large
                    // jump.
                    int historySize = event.getHistorySize();
                    for (int historyIndex = 0; historyIndex < historySize; historyIndex++) {
                        updateLookDelta(event.getHistoricalX(index, historyIndex), event.getHistoricalY(index, historyIndex));
                    }
                    updateLookDelta(x, y);
                } else {
                    ControlElement moving = (ControlElement) pointerElements.get(pointerId);
                    // Only sticks follow movement; buttons keep their state until the finger
                    // lifts, even if it slides off them.
                    if (moving != null && moving.kind == ControlKind.STICK) {
                        updateStick(moving, x, y);
                        changed = true;
                    }
                }
            }
        }
        // At most one send and one redraw per event; look-only moves send their deltas above and
        // skip both.
        if (changed) {
            sendTouchState();
            invalidate();
        }
        // Always consumes the event, so the view keeps receiving the rest of each gesture.
        return true;
    }

    public static float pinchDistance(MotionEvent event) {
        // Returns 1 with fewer than two pointers, a neutral value that keeps callers from dividing
        // by zero; otherwise the distance between pointer indices 0 and 1.
        if (event.getPointerCount() < 2) {
            return 1.0f;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    // --- drawing ---------------------------------------------------------

    @Override
    public final void onDraw(Canvas canvas) {
        // Elements are drawn in list order, so later ones paint over earlier ones. Hidden elements
        // are skipped in play mode and drawn dimmed in edit mode.
        ArrayList elements = this.layout.elements;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ControlElement e = (ControlElement) iterator.next();
            boolean hidden = !e.visible && !this.editing;
            if (hidden) {
                continue;
            }
            boolean dim = this.editing && !e.visible;
            // In edit mode alpha is floored at 0.28 so nearly transparent elements stay findable;
            // hidden ones are scaled by a further 0.45, so alpha 0.2 becomes 0.28 × 0.45 ≈ 0.13.
            float alpha = this.editing ? Math.max(0.28f, e.alpha) : e.alpha;
            switch (e.kind) {
                case LOOK:
                    // Look areas are invisible during play; in edit mode they show as a dashed
                    // rounded rectangle with the label at the centre.
                    if (this.editing) {
                        RectF r = hitRect;
                        computeBounds(e, r);
                        int color = dim ? Color.argb(90, 120, 170, 255) : Color.argb(170, 120, 170, 255);
                        dashPaint.setColor(color);
                        canvas.drawRoundRect(r, 14.0f * density, 14.0f * density, dashPaint);
                        labelPaint.setColor(dashPaint.getColor());
                        labelPaint.setTextSize(15.0f * density);
                        canvas.drawText(e.label, r.centerX(), r.centerY(), labelPaint);
                    }
                    break;
                case STICK: {
                    float r = radius(e);
                    float cx = e.xFrac * (float) getWidth();
                    float cy = e.yFrac * (float) getHeight();
                    // Each colour below scales its base alpha by a and clamps the result to
                    // 0..255; a = 0.6 with base 130 gives 78.
                    float a = dim ? 0.45f * alpha : alpha;
                    float[] values = (float[]) stickValues.get(e.id);
                    boolean active = values != null;
                    fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 75), 0, 255), 16, 20, 26));
                    canvas.drawCircle(cx, cy, r, fillPaint);
                    strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 130), 0, 255), 45, 55, 70));
                    strokePaint.setStrokeWidth(Math.max(1.5f, r * 0.035f));
                    canvas.drawCircle(cx, cy, r - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                    // Four tick marks, each 10% of the radius long, point inward from the top,
                    // bottom, left and right of the ring.
                    float inner = r * 0.10f;
                    stickPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 160), 0, 255), 70, 85, 105));
                    stickPaint.setStrokeWidth(Math.max(1.5f, 2.0f * density));
                    canvas.drawLine(cx, cy - r, cx, (cy - r) + inner, stickPaint);
                    canvas.drawLine(cx, (cy + r) - inner, cx, cy + r, stickPaint);
                    canvas.drawLine(cx - r, cy, (cx - r) + inner, cy, stickPaint);
                    canvas.drawLine((cx + r) - inner, cy, cx + r, cy, stickPaint);
                    float knob = r * 0.38f;
                    // The knob travels at most 0.62 r from centre: a full deflection of 1.0 at r =
                    // 100 px puts it 62 px out. y is subtracted because stick up is positive while
                    // screen y grows downward.
                    float knobX = cx + ((values != null ? values[0] : 0.0f) * r * 0.62f);
                    float knobY = cy - ((values != null ? values[1] : 0.0f) * r * 0.62f);
                    // The line from centre to knob appears only while the stick is held and the
                    // knob sits more than 4 dp off centre.
                    if (active && (float) Math.hypot(knobX - cx, knobY - cy) > 4.0f * density) {
                        stickPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 100), 0, 255), 16, 124, 16));
                        stickPaint.setStrokeWidth(Math.max(2.0f, 3.0f * density));
                        canvas.drawLine(cx, cy, knobX, knobY, stickPaint);
                    }
                    fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * (active ? 240 : 210)), 0, 255), 36, 42, 52));
                    canvas.drawCircle(knobX, knobY, knob, fillPaint);
                    strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * (active ? 220 : 160)), 0, 255), 68, 78, 94));
                    strokePaint.setStrokeWidth(Math.max(1.5f, knob * 0.08f));
                    canvas.drawCircle(knobX, knobY, knob - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                    float cap = knob * 0.72f;
                    fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 240), 0, 255), 20, 24, 30));
                    canvas.drawCircle(knobX, knobY, cap, fillPaint);
                    strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 100), 0, 255), 12, 14, 18));
                    strokePaint.setStrokeWidth(Math.max(1.0f, 1.5f * density));
                    canvas.drawCircle(knobX, knobY, cap, strokePaint);
                    // The label is drawn only while the stick is idle.
                    if (!active) {
                        textPaint.setTextSize(cap * 0.34f);
                        textPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 130), 0, 255), 148, 163, 184));
                        String text = AppUtils.buttonLabel(e, this.playStation);
                        // Subtracting half of ascent plus descent shifts the baseline so the text
                        // is vertically centred on the knob; ascent is negative, so the baseline
                        // usually moves down.
                        canvas.drawText(text, knobX, knobY - ((textPaint.ascent() + textPaint.descent()) * 0.5f), textPaint);
                    }
                    // Four small dots sit at 0.44 of the knob radius around its centre and move
                    // with the knob.
                    float dotOffset = knob * 0.44f;
                    float dotRadius = Math.max(2.0f, 2.8f * density);
                    dotPaint.setStyle(Paint.Style.FILL);
                    dotPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * (active ? 230 : 170)), 0, 255), 88, 100, 118));
                    canvas.drawCircle(knobX, knobY - dotOffset, dotRadius, dotPaint);
                    canvas.drawCircle(knobX, knobY + dotOffset, dotRadius, dotPaint);
                    canvas.drawCircle(knobX - dotOffset, knobY, dotRadius, dotPaint);
                    canvas.drawCircle(knobX + dotOffset, knobY, dotRadius, dotPaint);
                    break;
                }
                case BUTTON:
                case TRIGGER: {
                    float r = radius(e);
                    float cx = e.xFrac * (float) getWidth();
                    float cy = e.yFrac * (float) getHeight();
                    boolean active = pressedButtons.contains(e.id) || toggledButtons.contains(e.id);
                    float a = dim ? 0.45f * alpha : alpha;
                    // The style group comes from the lower-cased id, not from kind: a TRIGGER
                    // whose id is not lt or rt falls to the plain round style, and a BUTTON with
                    // id lt or rt is drawn as a trigger.
                    String id = e.id.toLowerCase(Locale.ROOT);
                    boolean isA = id.equals("a");
                    boolean isB = id.equals("b");
                    boolean isX = id.equals("x");
                    boolean isY = id.equals("y");
                    boolean faceButton = isA || isB || isX || isY;
                    boolean isRt = id.equals("rt");
                    boolean isLt = id.equals("lt");
                    boolean isTrigger = isRt || isLt;
                    boolean isBumper = id.equals("lb") || id.equals("rb");
                    boolean isStickClick = id.equals("l3") || id.equals("r3");
                    boolean isMeta = id.equals("start") || id.equals("back");
                    String caption = AppUtils.buttonLabel(e, this.playStation);
                    // Packed ARGB colours chosen by id and, for the four face ids, by the
                    // playStation flag; rimColor uses the same kind of choice for outlines and the
                    // pressed halo.
                    int fillColor = isA ? (this.playStation ? -12887127 : -15696880)
                            : isB ? (this.playStation ? -4971729 : -4645860)
                            : isX ? (this.playStation ? -6471796 : -14856488)
                            : isY ? (this.playStation ? -14775189 : -2525434)
                            : isRt ? -2024120
                            : isLt ? -15817239
                            : isBumper ? -13418155
                            : -14801876;
                    int rimColor = isA ? (this.playStation ? -8543504 : -14498466)
                            : isB ? (this.playStation ? -1023380 : -1096636)
                            : isX ? (this.playStation ? -1732654 : -12877066)
                            : isY ? (this.playStation ? -11546203 : -680437)
                            : isRt ? -298619
                            : isLt ? -13058568
                            : -7035976;
                    // A pressed or latched element gets a halo 15% wider than its radius, in the
                    // rim colour.
                    if (active) {
                        int rimR = Color.red(rimColor);
                        int rimG = Color.green(rimColor);
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 130), 0, 255), rimR, rimG, Color.blue(rimColor)));
                        canvas.drawCircle(cx, cy, r * 1.15f, fillPaint);
                    }
                    // Face buttons: a dark base, a coloured inner disc at 0.84 r that turns more
                    // opaque when pressed, a rim ring, a white highlight arc, and a symbol or
                    // caption with a drop shadow.
                    if (faceButton) {
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 140), 0, 255), 18, 22, 28));
                        canvas.drawCircle(cx, cy, r, fillPaint);
                        strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 180), 0, 255), 48, 56, 70));
                        strokePaint.setStrokeWidth(Math.max(1.5f, r * 0.05f));
                        canvas.drawCircle(cx, cy, r - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                        float disc = r * 0.84f;
                        int discAlpha = active ? 230 : 125;
                        int discR = Color.red(fillColor);
                        int discG = Color.green(fillColor);
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * discAlpha), 0, 255), discR, discG, Color.blue(fillColor)));
                        canvas.drawCircle(cx, cy, disc, fillPaint);
                        int ringAlpha = active ? 255 : 180;
                        int ringR = Color.red(rimColor);
                        int ringG = Color.green(rimColor);
                        strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * ringAlpha), 0, 255), ringR, ringG, Color.blue(rimColor)));
                        strokePaint.setStrokeWidth(Math.max(1.5f, disc * 0.08f));
                        canvas.drawCircle(cx, cy, disc - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                        linePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 150), 0, 255), 255, 255, 255));
                        linePaint.setStrokeWidth(Math.max(1.5f, disc * 0.07f));
                        float shine = disc * 0.22f;
                        // The arc's box is pulled in from the disc edges, more at the bottom than
                        // at the top; the 110° sweep starting at -145° runs across the top of the
                        // disc from upper left to upper right.
                        arcRect.set(cx - disc + shine, cy - disc + shine * 0.6f, cx + disc - shine, (cy + disc) - shine * 1.4f);
                        canvas.drawArc(arcRect, -145.0f, 110.0f, false, linePaint);
                        int iconColor = Color.argb(RangesKt.coerceIn((int) (a * 255), 0, 255), 255, 255, 255);
                        int shadowColor = Color.argb(RangesKt.coerceIn((int) (a * 140), 0, 255), 0, 0, 0);
                        // With playStation set, shapes from drawSymbol replace the caption; the
                        // shadow copy is drawn first, 1.2 dp lower, so the main copy lands on top.
                        if (this.playStation) {
                            float iconSize = disc * 0.40f;
                            drawSymbol(canvas, id, cx, cy + (1.2f * density), iconSize, shadowColor);
                            drawSymbol(canvas, id, cx, cy, iconSize, iconColor);
                        } else {
                            labelPaint.setTextSize(disc * 0.95f);
                            float baseline = cy - ((labelPaint.ascent() + labelPaint.descent()) * 0.5f);
                            labelPaint.setColor(shadowColor);
                            canvas.drawText(caption, cx, baseline + (1.2f * density), labelPaint);
                            labelPaint.setColor(iconColor);
                            canvas.drawText(caption, cx, baseline, labelPaint);
                        }
                    } else if (isTrigger) {
                        int triggerAlpha = active ? 190 : 95;
                        int trigR = Color.red(fillColor);
                        int trigG = Color.green(fillColor);
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * triggerAlpha), 0, 255), trigR, trigG, Color.blue(fillColor)));
                        canvas.drawCircle(cx, cy, r, fillPaint);
                        int strokeAlpha = active ? 255 : 170;
                        int strokeR = Color.red(rimColor);
                        int strokeG = Color.green(rimColor);
                        strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * strokeAlpha), 0, 255), strokeR, strokeG, Color.blue(rimColor)));
                        strokePaint.setStrokeWidth(Math.max(2.0f, 0.065f * r));
                        canvas.drawCircle(cx, cy, r - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                        labelPaint.setTextSize(r * 0.58f);
                        labelPaint.setColor(Color.WHITE);
                        canvas.drawText(caption, cx, cy - ((labelPaint.ascent() + labelPaint.descent()) * 0.5f), labelPaint);
                        // A latched toggle trigger also shows a small dot 0.55 r above centre.
                        if (e.toggle && toggledButtons.contains(e.id)) {
                            fillPaint.setColor(Color.argb(255, 56, 189, 248));
                            canvas.drawCircle(cx, cy - (0.55f * r), 3.5f * density, fillPaint);
                        }
                    } else if (isBumper) {
                        int bumperAlpha = active ? 180 : 85;
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * bumperAlpha), 0, 255), 30, 38, 48));
                        canvas.drawCircle(cx, cy, r, fillPaint);
                        int bumperStrokeAlpha = active ? 240 : 140;
                        int bumperStrokeR = Color.red(rimColor);
                        int bumperStrokeG = Color.green(rimColor);
                        strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * bumperStrokeAlpha), 0, 255), bumperStrokeR, bumperStrokeG, Color.blue(rimColor)));
                        strokePaint.setStrokeWidth(Math.max(1.5f, 0.055f * r));
                        canvas.drawCircle(cx, cy, r - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                        // With a sub line, the caption shrinks and moves up to just above centre,
                        // and the sub text goes 0.44 r below centre; without one, the caption is
                        // vertically centred.
                        float labelSize = e.sub.length() == 0 ? 0.52f : 0.46f;
                        labelPaint.setTextSize(r * labelSize);
                        labelPaint.setColor(Color.WHITE);
                        float baseline = e.sub.length() == 0
                                ? cy - ((labelPaint.ascent() + labelPaint.descent()) * 0.5f)
                                : cy - (r * 0.06f);
                        canvas.drawText(caption, cx, baseline, labelPaint);
                        if (e.sub.length() > 0) {
                            textPaint.setTextSize(r * 0.27f);
                            textPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 220), 0, 255), 226, 232, 240));
                            canvas.drawText(e.sub, cx, cy + (r * 0.44f), textPaint);
                        }
                    } else if (isStickClick) {
                        int stickBtnAlpha = active ? 180 : 80;
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * stickBtnAlpha), 0, 255), 24, 30, 38));
                        canvas.drawCircle(cx, cy, r, fillPaint);
                        int sbStrokeAlpha = active ? 230 : 130;
                        strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (sbStrokeAlpha * a), 0, 255), 100, 116, 139));
                        strokePaint.setStrokeWidth(Math.max(1.5f, 0.05f * r));
                        canvas.drawCircle(cx, cy, r - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                        labelPaint.setTextSize(r * 0.5f);
                        labelPaint.setColor(Color.WHITE);
                        canvas.drawText(e.label, cx, cy - ((labelPaint.ascent() + labelPaint.descent()) * 0.5f), labelPaint);
                    } else if (isMeta) {
                        int metaAlpha = active ? 180 : 75;
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * metaAlpha), 0, 255), 22, 27, 34));
                        canvas.drawCircle(cx, cy, r, fillPaint);
                        int metaStrokeAlpha = active ? 230 : 120;
                        strokePaint.setColor(Color.argb(RangesKt.coerceIn((int) (metaStrokeAlpha * a), 0, 255), 100, 116, 139));
                        strokePaint.setStrokeWidth(Math.max(1.5f, 0.045f * r));
                        canvas.drawCircle(cx, cy, r - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                        // Captions longer than five characters get smaller text so they fit.
                        float metaLabelSize = caption.length() > 5 ? 0.26f : 0.32f;
                        labelPaint.setTextSize(r * metaLabelSize);
                        labelPaint.setColor(Color.WHITE);
                        float metaBaseline = e.sub.length() == 0 ? cy - ((labelPaint.ascent() + labelPaint.descent()) * 0.5f) : cy - (r * 0.06f);
                        canvas.drawText(caption, cx, metaBaseline, labelPaint);
                        if (e.sub.length() > 0) {
                            textPaint.setTextSize(r * 0.24f);
                            textPaint.setColor(Color.argb(RangesKt.coerceIn((int) (a * 200), 0, 255), 148, 163, 184));
                            canvas.drawText(e.sub, cx, cy + (r * 0.45f), textPaint);
                        }
                    } else {
                        int roundAlpha = active ? 160 : 75;
                        // Other ids use a dark fill and take stroke and label colour from
                        // buttonColor; labels longer than two characters are drawn at 0.52 r
                        // instead of 0.8 r.
                        fillPaint.setColor(Color.argb(RangesKt.coerceIn((int) ((dim ? 0.45f * alpha : alpha) * roundAlpha), 0, 255), 18, 22, 28));
                        canvas.drawCircle(cx, cy, r, fillPaint);
                        strokePaint.setColor(buttonColor(alpha, active, dim));
                        strokePaint.setStrokeWidth(Math.max(1.5f, 0.055f * r));
                        canvas.drawCircle(cx, cy, r - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
                        labelPaint.setColor(buttonColor(alpha, active, dim));
                        labelPaint.setTextSize(r * (e.label.length() > 2 ? 0.52f : 0.8f));
                        canvas.drawText(e.label, cx, cy - ((labelPaint.ascent() + labelPaint.descent()) * 0.5f), labelPaint);
                    }
                    break;
                }
            }
            // The selection outline is drawn right after its element, so elements later in the
            // list can cover it. Look areas get a rounded rectangle grown by 6 dp on each side;
            // other elements get a ring 7 dp outside the radius.
            if (this.editing && e == this.selected) {
                strokePaint.setColor(Color.argb(230, 120, 200, 120));
                strokePaint.setStrokeWidth(density * 2.5f);
                if (e.kind == ControlKind.LOOK) {
                    RectF r = hitRect;
                    computeBounds(e, r);
                    r.inset(-6.0f * density, -6.0f * density);
                    canvas.drawRoundRect(r, 16.0f * density, 16.0f * density, strokePaint);
                } else {
                    canvas.drawCircle(e.xFrac * (float) getWidth(), e.yFrac * (float) getHeight(), radius(e) + (7.0f * density), strokePaint);
                }
            }
        }
    }

    public final void drawSymbol(Canvas canvas, String id, float cx, float cy, float size, int color) {
        // Draws stroked outlines, not fills: crossed diagonals for a, a circle for b, a square for
        // x and a triangle for y, and nothing for any other id. The stroke width is 0.32 of size,
        // at least 1.5 px.
        linePaint.setColor(color);
        linePaint.setStrokeWidth(Math.max(1.5f, size * 0.32f));
        switch (id) {
            case "a":
                canvas.drawLine(cx - size, cy - size, cx + size, cy + size, linePaint);
                canvas.drawLine(cx - size, cy + size, cx + size, cy - size, linePaint);
                break;
            case "b":
                canvas.drawCircle(cx, cy, size, linePaint);
                break;
            case "x":
                // The square's half side is 0.9 of size, a little inside the circle's radius.
                float half = size * 0.9f;
                canvas.drawRect(cx - half, cy - half, cx + half, cy + half, linePaint);
                break;
            case "y":
                trianglePath.reset();
                // The triangle's apex sits 1.05 size above the centre and its base 0.85 below it,
                // so the shape lands roughly centred.
                trianglePath.moveTo(cx, cy - (1.05f * size));
                trianglePath.lineTo(cx + (1.1f * size), cy + (0.85f * size));
                trianglePath.lineTo(cx - (1.1f * size), cy + (0.85f * size));
                trianglePath.close();
                canvas.drawPath(trianglePath, linePaint);
                break;
        }
    }

    public static int buttonColor(float alpha, boolean active, boolean dim) {
        // Alpha is the element alpha, scaled by 0.45 when dim, mapped to 0..255. For example alpha
        // 0.6 gives 153; when active, 70 is added and capped at 255, giving 223 in white.
        int a = RangesKt.coerceIn((int) (alpha * (dim ? 0.45f : 1.0f) * 255), 0, 255);
        if (active) {
            int boosted = Math.min(255, a + 70);
            return Color.argb(boosted, 255, 255, 255);
        }
        return Color.argb(a, 235, 238, 242);
    }
}
