/*
 * Serves as one callback object for the game activity, with the action code fixed when it is built
 * and used to pick one branch of invoke. Most branches read or write the activity's prefs, views
 * and dialogs directly, so invoke has to run on the UI thread. The settings branch reads an
 * OverlaySettings snapshot from prefs and builds the controls. It gives every listener that same
 * snapshot, the shared updating flag and the preset buttons, then fills the controls while the
 * flag is set. Apply hands the snapshot to ChoiceClickListener. Each dialog gets a Dismiss
 * listener with its own code, so follow-up work runs however the dialog closes.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.loader.PrefsUtil
import app.ui.CheckChangeListener as SwitchListener
import app.ui.DismissActionListener as Dismiss
import app.ui.ProgressSliderListener as RenderSeekBarListener
import app.ui.SettingUpdater as SettingSetter
import com.teltevo.recomp.GameActivity
import com.teltevo.recomp.NativeBridge
import com.teltevo.recomp.R
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The action is fixed for the instance's lifetime, so one instance always runs the same branch.
 * Branches 8 and else cast arg without a check, and a value of the wrong type makes invoke throw.
 */
class SettingsDialogHandler(val activity: GameActivity, val action: Int) :
    (Any?) -> Any {

    /**
     * The type of arg depends on the action code; the result is always Unit.
     */
    override fun invoke(arg: Any?): Any {
        // No branch yields a value: each one falls through to the Unit return at the end or
        // returns Unit early.
        when (action) {
            0 -> {
                // Here arg is the selected ControlElement, or null when the selection is cleared;
                // nothing is bound while no panel exists.
                val element = arg as ControlElement?
                activity.overlayPanel?.bind(element)
            }
            // Enters overlay edit mode: it turns touch controls on if needed, clears the current
            // selection, hides the three floating buttons, shows the panel and pauses the native
            // game. Nothing in this branch resumes the game or shows the buttons again.
            1 -> {
                val prefs = activity.prefs
                // setTouchControls is only called when touch controls are off, so an enabled
                // overlay is not switched again.
                if (!prefs.isTouchControls()) {
                    activity.setTouchControls(true)
                }
                activity.overlay.setEditing(true)
                activity.overlay.select(null)
                activity.menuButton.visibility = View.GONE
                activity.captureButton.visibility = View.GONE
                activity.macroButton.visibility = View.GONE
                // The panel is created on first use and then reused, so later edit sessions keep
                // the same instance and its ActionFactory callback (code 6).
                if (activity.overlayPanel == null) {
                    activity.overlayPanel = OverlayPanel(
                        activity,
                        activity.root,
                        activity.overlay,
                        ActionFactory(activity, 6)
                    )
                }
                activity.overlayPanel?.show()
                NativeBridge.INSTANCE.nativeSetPaused(true)
            }
            // Works as a toggle: while a macro is playing, it only stops playback; otherwise it
            // offers the saved macros.
            2 -> {
                if (MacroRecorder.playing) {
                    // The flag is cleared before the interrupt, and the ?. skips the interrupt
                    // when no playback thread is stored.
                    MacroRecorder.playing = false
                    MacroRecorder.playbackThread?.interrupt()
                    return Unit
                }
                val names = MacroRecorder.listMacros(activity) as List<String>
                // With no saved macros, a toast is shown and no dialog opens.
                if (names.isEmpty()) {
                    activity.showToast(activity.getString(R.string.msg_no_macros))
                    return Unit
                }
                // ItemChoiceListener gets the same names list, so the tapped index maps back to
                // the macro name.
                AlertDialog.Builder(activity).setTitle(R.string.macro_select_title)
                    .setItems(names.toTypedArray<CharSequence?>(), ItemChoiceListener(activity, names, 2))
                    .setOnDismissListener(Dismiss(3, activity)).show()
            }
            // Flips touch controls to the opposite of the stored preference.
            3 -> {
                val prefs = activity.prefs
                activity.setTouchControls(!prefs.isTouchControls())
            }
            4 -> {
                val prefs = activity.prefs
                val enabled = !prefs.isGamepadEnabled()
                // Stores the inverted flag under "gamepad" and then applies it, so the pref and
                // the gamepad stay in step; a stored true becomes false and disables the gamepad.
                PrefsUtil.putBoolean(activity.prefs.prefs, "gamepad", enabled)
                activity.gamepad.setEnabled(enabled)
            }
            5 -> {
                // applyAction goes to the Apply button listener and onDismissAction to the dismiss
                // listener, so each gets its own ActionFactory code.
                val applyAction = ActionFactory(activity, 4)
                val onDismissAction = ActionFactory(activity, 5)
                // Booleans that are missing from prefs default as follows: multisampling true, fsr
                // false, crowd true, lowMemory false.
                val settings = OverlaySettings().apply {
                    val prefs = activity.prefs
                    sceneScale = prefs.getSceneScale()
                    renderScale = prefs.getRenderScale()
                    multisampling = prefs.prefs.getBoolean("multisampling", true)
                    fsr = prefs.prefs.getBoolean("fsr", false)
                    fpsLimit = prefs.getFpsLimit()
                    heatScale = prefs.isHeatScale()
                    crowd = prefs.prefs.getBoolean("crowd", true)
                    lowMemory = prefs.prefs.getBoolean("lowMemory", false)
                    performancePreset = prefs.getPerformancePreset()
                }
                val density = activity.resources.displayMetrics.density
                val root = LinearLayout(activity)
                root.orientation = LinearLayout.VERTICAL
                // The padding sizes 20 and 8 are passed to AppUtils.scaledPixels together with the
                // display density, so the margins follow the screen density.
                val horizontalPadding = AppUtils.scaledPixels(20, density)
                val verticalPadding = AppUtils.scaledPixels(8, density)
                root.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                val radioGroup = RadioGroup(activity)
                radioGroup.orientation = LinearLayout.HORIZONTAL
                // There is one radio button per QualityLevel, in declaration order, and a button's
                // list index is also its index in qualityLevels.
                val qualityLevels = QualityLevel.values()
                val radioButtons = qualityLevels.mapTo(ArrayList()) { quality ->
                    RadioButton(activity).apply {
                        // The label is the enum name in title case, so a name such as MEDIUM
                        // becomes Medium.
                        text = quality.name.lowercase(Locale.ROOT).replaceFirstChar {
                            it.uppercase(Locale.ROOT)
                        }
                        // RadioGroup tracks the checked button by view id, so each button needs a
                        // unique generated id for single selection to work.
                        id = View.generateViewId()
                    }
                }
                for (button in radioButtons) {
                    radioGroup.addView(button)
                }
                root.addView(AppUtils.createLabel(activity, density, activity.getString(R.string.ui_preset)))
                root.addView(radioGroup)
                val sceneValue = AppUtils.createLabel(activity, density, "")
                // The slider ranges are 0..10 for scene, 0..2 for render and 0..6 for fps. The
                // listeners and AppUtils.refreshControls turn these positions into setting values.
                val sceneSeek = SeekBar(activity).apply { max = 10 }
                val renderValue = AppUtils.createLabel(activity, density, "")
                val renderSeek = SeekBar(activity).apply { max = 2 }
                val fpsValue = AppUtils.createLabel(activity, density, "")
                val fpsSeek = SeekBar(activity).apply { max = 6 }
                val multisamplingSwitch =
                    AppUtils.createSwitch(activity, density, activity.getString(R.string.desc_crowd))
                val fsrSwitch =
                    AppUtils.createSwitch(activity, density, activity.getString(R.string.desc_crowd_cull))
                val heatScaleSwitch =
                    AppUtils.createSwitch(activity, density, activity.getString(R.string.desc_crowd_occlu))
                val crowdSwitch =
                    AppUtils.createSwitch(activity, density, activity.getString(R.string.desc_multisampling))
                val lowMemorySwitch =
                    AppUtils.createSwitch(activity, density, activity.getString(R.string.desc_fsr))
                // Set while the controls are being filled in from the current settings
                val updating = Ref.BooleanRef()
                // Each preset button gets its own index along with the snapshot, the updating flag
                // and every slider, label, switch and button.
                radioButtons.forEachIndexed { index, button ->
                    button.setOnClickListener(
                        PresetClickListener(
                            qualityLevels,
                            index,
                            settings,
                            updating,
                            sceneValue,
                            activity,
                            fpsValue,
                            renderValue,
                            renderSeek,
                            sceneSeek,
                            fpsSeek,
                            multisamplingSwitch,
                            fsrSwitch,
                            heatScaleSwitch,
                            crowdSwitch,
                            lowMemorySwitch,
                            radioButtons
                        )
                    )
                }
                // The scene and fps sliders share one listener class, and the last argument (0 or
                // 1) tells them apart.
                sceneSeek.setOnSeekBarChangeListener(
                    SeekBarListener(settings, sceneValue, activity, updating, radioButtons, 0)
                )
                // The render slider's listener is also given sceneSeek, unlike the other two
                // sliders.
                renderSeek.setOnSeekBarChangeListener(
                    RenderSeekBarListener(settings, renderValue, activity, sceneSeek, updating, radioButtons)
                )
                fpsSeek.setOnSeekBarChangeListener(
                    SeekBarListener(settings, fpsValue, activity, updating, radioButtons, 1)
                )
                // The SettingUpdater code (1, 4, 3, 2, 0 in turn) chooses which settings field a
                // switch writes, so each code has to stay paired with its switch.
                multisamplingSwitch.setOnCheckedChangeListener(
                    SwitchListener(updating, SettingSetter(1, settings), settings, radioButtons)
                )
                fsrSwitch.setOnCheckedChangeListener(
                    SwitchListener(updating, SettingSetter(4, settings), settings, radioButtons)
                )
                heatScaleSwitch.setOnCheckedChangeListener(
                    SwitchListener(updating, SettingSetter(3, settings), settings, radioButtons)
                )
                crowdSwitch.setOnCheckedChangeListener(
                    SwitchListener(updating, SettingSetter(2, settings), settings, radioButtons)
                )
                lowMemorySwitch.setOnCheckedChangeListener(
                    SwitchListener(updating, SettingSetter(0, settings), settings, radioButtons)
                )
                // The order of addView calls sets the on-screen order: render comes before scene,
                // even though the scene controls were created first.
                root.addView(renderValue)
                root.addView(renderSeek)
                root.addView(sceneValue)
                root.addView(sceneSeek)
                root.addView(fpsValue)
                root.addView(fpsSeek)
                val switches = listOf(multisamplingSwitch, fsrSwitch, heatScaleSwitch, crowdSwitch, lowMemorySwitch)
                for (toggle in switches) {
                    root.addView(toggle)
                }
                // A small, dimmed note is added under the switches, with 10 units of scaled top
                // padding to separate it from them.
                root.addView(
                    TextView(activity).apply {
                        setText(R.string.desc_advanced_preset_warning)
                        textSize = 11.0f
                        alpha = 0.7f
                        val topPadding = AppUtils.scaledPixels(10, density)
                        setPadding(0, topPadding, 0, 0)
                    }
                )
                // The flag is set just before AppUtils.refreshControls and cleared right after it,
                // so it is true only while the controls are filled from the snapshot.
                updating.element = true
                // Fills every slider, switch and preset button from settings, so it must run
                // after all views exist and their listeners are attached.
                AppUtils.refreshControls(
                    sceneValue,
                    activity,
                    settings,
                    fpsValue,
                    renderValue,
                    renderSeek,
                    sceneSeek,
                    fpsSeek,
                    multisamplingSwitch,
                    fsrSwitch,
                    heatScaleSwitch,
                    crowdSwitch,
                    lowMemorySwitch,
                    qualityLevels,
                    radioButtons
                )
                updating.element = false
                // The form is wrapped in a ScrollView so that every control can still be reached
                // on short screens. Close has no listener and only closes the dialog. Apply passes
                // the snapshot and applyAction to ChoiceClickListener. Dismiss code 7 runs
                // onDismissAction however the dialog closes.
                AlertDialog.Builder(activity)
                    .setTitle(R.string.options_title_settings)
                    .setView(ScrollView(activity).apply { addView(root) })
                    .setNegativeButton(R.string.action_close, null)
                    .setPositiveButton(
                        R.string.action_apply,
                        ChoiceClickListener(
                            activity,
                            settings,
                            applyAction,
                            4
                        )
                    )
                    .setOnDismissListener(Dismiss(7, onDismissAction))
                    .show()
            }
            6 -> {
                // The label order has to match the stored HUD levels 0 to 3, because
                // prefs.getHudLevel() is used directly as the checked index.
                val hudLevels = arrayOf<CharSequence>(
                    activity.getString(R.string.hud_level_off),
                    activity.getString(R.string.hud_level_simple),
                    activity.getString(R.string.hud_level_medium),
                    activity.getString(R.string.hud_level_full)
                )
                AlertDialog.Builder(activity)
                    .setTitle(R.string.hud_level_title)
                    .setSingleChoiceItems(
                        hudLevels,
                        activity.prefs.getHudLevel(),
                        GameDialogClickListener(activity, 5)
                    )
                    .setOnDismissListener(Dismiss(5, activity))
                    .show()
            }
            // Asks before exiting: only the positive button calls exitGame. Dismiss code 4 runs
            // after either choice or a cancel.
            7 -> {
                AlertDialog.Builder(activity).setTitle(R.string.action_exit_full_version)
                    .setMessage(R.string.msg_exit_full_version)
                    .setNegativeButton(R.string.action_close, null)
                    .setPositiveButton(R.string.action_exit_full_version) { _, _ -> activity.exitGame() }
                    .setOnDismissListener(Dismiss(4, activity)).show()
            }
            8 -> {
                val seconds = arg as Int
                // Formats the elapsed seconds as minutes and zero-padded seconds; for example, 125
                // gives "■ STOP 2:05".
                activity.captureButton.text = String.format("■ STOP %d:%02d", seconds / 60, seconds % 60)
            }
            else -> {
                // Every other action code expects arg to be a String and posts the work to the
                // activity's handler instead of running it here.
                activity.mainHandler.post(StatusNotifier(activity, arg as String, 1))
            }
        }
        return Unit
    }
}
