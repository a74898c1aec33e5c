/*
 * Builds and manages a layout-editing overlay inside a FrameLayout: a bottom or top docked control
 * panel inflated from a layout resource, a floating row of three action buttons, and a hint bar.
 * After show() attaches all three views, bind() is the single place that switches between the
 * no-selection state (hint bar visible, panel hidden) and editing one ControlElement, whose size,
 * alpha, visibility and toggle values it copies into the controls. User input on the seekbars,
 * switches and buttons goes to the imported listener classes, each given this panel and an integer
 * code. dismiss() persists the overlay's layout through the activity.
 */
package app.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import app.ui.AppUtils.buttonLabel
import app.ui.ControllerLayoutView as OverlayHost
import app.ui.EditorClickListener as PanelClickListener
import app.ui.EditorSeekListener as PanelSeekListener
import app.ui.EditorToggleListener as PanelSwitchListener
import com.teltevo.recomp.R
import kotlin.math.roundToInt

/**
 * The on-screen layout editor: a control panel with size and opacity seekbars and
 * switches for the selected overlay element, a row of action buttons, and a hint bar
 * shown while nothing is selected. The selected element is set via [bind].
 */
class OverlayPanel(
    val activity: Activity,
    val rootLayout: FrameLayout,
    @JvmField
    val overlay: OverlayHost,
    val listener: (() -> Any?)?,
) {

    /**
     * Inflated with rootLayout as the parent for layout parameters but not attached, because
     * show() adds it later with its own FrameLayout params.
     */
    val panelView: View = activity.layoutInflater.inflate(R.layout.overlay_panel, rootLayout, false)

    val titleText: TextView = panelView.findViewById(R.id.panelTitle)
    val sizeSeek: SeekBar = panelView.findViewById(R.id.sizeSeek)
    val opacitySeek: SeekBar = panelView.findViewById(R.id.opacitySeek)
    val visibleSwitch: SwitchCompat = panelView.findViewById(R.id.visibleSwitch)
    val holdSwitch: SwitchCompat = panelView.findViewById(R.id.holdSwitch)
    val globalSwitch: SwitchCompat = panelView.findViewById(R.id.globalSwitch)

    /**
     * Code-built bar for the no-selection state; bind() shows it exactly when the panel is hidden.
     */
    val hintBar: LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0xB3101418.toInt())
        // Converts dp to pixels: 12dp start padding and 4dp on the other sides, so at density 2.0
        // that is 24px and 8px.
        val pad = (12 * activity.resources.displayMetrics.density).roundToInt()
        setPadding(pad, (4 * activity.resources.displayMetrics.density).roundToInt(),
            (4 * activity.resources.displayMetrics.density).roundToInt(),
            (4 * activity.resources.displayMetrics.density).roundToInt())
        addView(TextView(activity).apply {
            setText(R.string.panel_hint_layout)
            setTextColor(0xFFFFFFFF.toInt()); textSize = 12f
        })
    }

    /**
     * Must be initialized before buttonRow, because buttonRow moves this button out of panelView
     * and a later panelView lookup would no longer find it.
     */
    val actionButton: Button = panelView.findViewById(R.id.actionButton)

    /**
     * Each button is removed from its inflated parent before addView, since a view can have only
     * one parent and adding it while still attached throws IllegalStateException.
     */
    val buttonRow: LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        val pad = (4 * activity.resources.displayMetrics.density).roundToInt()
        setPadding(pad, pad, pad, pad)
        // reparent the three buttons
        listOf(R.id.actionButton, R.id.resetButton, R.id.closeButton).forEach { id ->
            val button = panelView.findViewById<Button>(id)
            (button.parent as ViewGroup).removeView(button)
            // Both minWidth and minimumWidth are cleared so WRAP_CONTENT can shrink the buttons to
            // their 12sp text.
            button.textSize = 12f
            button.minWidth = 0
            button.minimumWidth = 0
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { marginStart = (6 * activity.resources.displayMetrics.density).roundToInt() }
            addView(button, params)
        }
    }

    /**
     * The element last passed to bind(), or null while nothing is selected.
     */
    @JvmField
    var target: ControlElement? = null
    /**
     * Guards show() against adding the same views to rootLayout twice.
     */
    var attached = false
    /**
     * Tracks the panel's current docking so bind() only rebuilds layout params when the side
     * actually changes.
     */
    var placedAtTop = false

    /**
     * Both seekbars use 0..100 as a percentage scale that bind() maps element values onto.
     */
    init {
        sizeSeek.max = 100
        opacitySeek.max = 100

        // Each control gets its own listener instance with a distinct code: 0 and 1 for the
        // seekbars, 0 to 2 for the switches and for the buttons.
        sizeSeek.setOnSeekBarChangeListener(PanelSeekListener(this, 0))
        opacitySeek.setOnSeekBarChangeListener(PanelSeekListener(this, 1))
        visibleSwitch.setOnCheckedChangeListener(PanelSwitchListener(this, 0))
        holdSwitch.setOnCheckedChangeListener(PanelSwitchListener(this, 1))
        globalSwitch.setOnCheckedChangeListener(PanelSwitchListener(this, 2))

        // The buttons are looked up through buttonRow because they were moved there out of
        // panelView.
        buttonRow.findViewById<Button>(R.id.actionButton).setOnClickListener(PanelClickListener(this, 0))
        buttonRow.findViewById<Button>(R.id.resetButton).setOnClickListener(PanelClickListener(this, 1))
        buttonRow.findViewById<Button>(R.id.closeButton).setOnClickListener(PanelClickListener(this, 2))
    }

    /**
     * Adds the panel, button row and hint bar in that order, so the FrameLayout draws the hint bar
     * above the others.
     */
    fun show() {
        if (attached) return
        val panelLp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM,
        )
        rootLayout.addView(panelView, panelLp)
        // The panel is always attached at the bottom first; bind() may move it to the top
        // afterwards.
        placedAtTop = false

        val rowLp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END,
        )
        rootLayout.addView(buttonRow, rowLp)

        rootLayout.addView(hintBar, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        ))

        attached = true
        // Starts in the no-selection state, with the panel hidden and the hint bar shown.
        bind(null)
    }

    /**
     * Saves overlay.layout through the activity; the views stay attached.
     */
    fun dismiss() {
        overlay.layout.save(activity)
    }

    /**
     * Also called with null to clear the selection, which disables the controls but leaves their
     * last values in place.
     */
    fun bind(element: ControlElement?) {
        target = element
        val editing = element != null
        panelView.visibility = if (editing) View.VISIBLE else View.GONE
        hintBar.visibility = if (editing) View.GONE else View.VISIBLE
        actionButton.isEnabled = editing
        // When the selected control sits low on the screen, dock the panel to the
        // top so it doesn't cover it; otherwise keep it docked at the bottom.
        val wantTop = element != null && element.yFrac > 0.55f
        // For example, yFrac 0.6 exceeds 0.55 and docks the panel to the top; selecting null
        // always returns it to the bottom.
        if (attached && wantTop != placedAtTop) {
            panelView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                if (wantTop) Gravity.TOP else Gravity.BOTTOM,
            )
            placedAtTop = wantTop
        }
        // globalSwitch is not touched here, so its enabled state stays as inflated.
        if (element == null) {
            titleText.setText(R.string.panel_hint_layout)
            sizeSeek.isEnabled = false
            opacitySeek.isEnabled = false
            visibleSwitch.isEnabled = false
            holdSwitch.isEnabled = false
            return
        }
        titleText.text = activity.getString(R.string.panel_title_editing, buttonLabel(element, overlay.playStation))
        sizeSeek.isEnabled = true
        opacitySeek.isEnabled = true
        visibleSwitch.isEnabled = true
        // The hold switch is editable only for BUTTON and TRIGGER kinds, but its checked state is
        // still shown for every element.
        holdSwitch.isEnabled = element.kind == ControlKind.BUTTON || element.kind == ControlKind.TRIGGER
        // Map the element's size onto the 0..100 seekbar using the range for its kind.
        val (lo, hi) = if (element.kind == ControlKind.LOOK) 120f to 900f else 36f to 200f
        // For example, a LOOK of 510dp gives (510-120)/780 = 50, and any other kind at 118dp gives
        // (118-36)/164 = 50; 250dp for a non-LOOK computes 130 and is clamped to 100.
        val pct = (((element.sizeDp - lo) / (hi - lo)) * 100f).roundToInt().coerceIn(0, 100)
        sizeSeek.progress = pct
        // Alpha is a 0..1 fraction scaled to percent, so 0.75 shows as 75.
        opacitySeek.progress = (element.alpha * 100f).roundToInt().coerceIn(0, 100)
        visibleSwitch.isChecked = element.visible
        holdSwitch.isChecked = element.toggle
    }
}
