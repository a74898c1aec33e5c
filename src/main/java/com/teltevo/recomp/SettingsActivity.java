package com.teltevo.recomp;

import app.ui.ArenaRadioListener;
import app.ui.AppUtils;
import app.ui.ButtonStyleRadioListener;
import app.ui.CallbackAdapter;
import app.ui.ConfirmActionListener;
import app.ui.FileOrFormatFunction;
import app.ui.HudLevelRadioListener;
import app.ui.LogClearClickListener;
import app.ui.QualityLevel;
import app.ui.SeekBarBinding;
import app.ui.SettingToggleListener;
import app.ui.SettingsButtonListener;
import app.ui.SettingsChangeHandler;
import app.ui.SettingsOptionClickListener;
import app.ui.SettingsStore;
import app.ui.SettingsValueFunction;
import app.ui.TierResult;
import app.ui.UriResultHandler;
import app.ui.ViewActionClickListener;

import app.loader.UiTask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

/** Settings screen with tabs, performance presets and per-setting controls backed by SettingsStore. */
public final class SettingsActivity extends AppCompatActivity {

 public static final int DEFAULT_TAB = 0;
 public TextView storageAccess;
 public Button grantStorage;
 public TextView savesSummary;
 public TextView presetLabel;
 public SettingsStore prefs;
 public final ArrayList tabButtons = new ArrayList<>();
 public final ArrayList tabPanels = new ArrayList<>();
 public final ActivityResultLauncher backupLauncher;
 public final ActivityResultLauncher restoreLauncher;

 /**
  * Result launchers are registered at construction because AndroidX requires registration before
  * the activity is started.
  */
 public SettingsActivity() {
  // CreateDocument here has no mime-type constructor, so the backup's type is set on its intent.
  ActivityResultContracts.CreateDocument backupContract = new ActivityResultContracts.CreateDocument() {
   @Override public Intent createIntent(Context context, String name) {
    return super.createIntent(context, name).setType("application/zip");
   }
  };
  backupLauncher = registerForActivityResult(backupContract, new UriResultHandler(this, 0));
  ActivityResultContracts.OpenDocument restoreContract = new ActivityResultContracts.OpenDocument();
  restoreLauncher = registerForActivityResult(restoreContract, new UriResultHandler(this, 1));
 }

 /** Size of a file, or the summed sizes of the filtered entries below a directory; 0 on any failure. */
 public static final long directorySize(File path) {
  try {
   // A plain file returns its own length. A directory is walked top-down and only entries passing
   // the filter are summed.
   if (path.isFile()) return path.length();
   Iterator<File> files = SequencesKt.filter(FilesKt.walkTopDown(path), new FileOrFormatFunction(8)).iterator();
   long total = 0L;
   while (files.hasNext()) total += files.next().length();
   return total;
  } catch (Throwable t) { return 0L; }
 }

 /**
  * Any tier other than LOW, MEDIUM or HIGH, including CUSTOM, gets the custom label.
  */
 public final String qualityLabel(String tier) {
  int resId = R.string.quality_custom;
  switch (tier) {
   case "LOW": resId = R.string.quality_fast; break;
   case "HIGH": resId = R.string.quality_quality; break;
   case "MEDIUM": resId = R.string.quality_balanced; break;
  }
  return getString(resId);
 }

 @Override public final void onCreate(Bundle savedState) {
  super.onCreate(savedState);
  setContentView(R.layout.settings);
  // The controls show the stored settings, so their saved states must not overwrite a preset
  // applied just before recreate().
  findViewById(R.id.settings_content).setSaveFromParentEnabled(false);
  findViewById(R.id.settings_app_logo).setOnClickListener(new SettingsButtonListener(this, 1));
  prefs = new SettingsStore(this);
  setTitle(getString(R.string.main_settings));
  for (Integer id : CollectionsKt.listOf(new Integer[]{
   R.id.settings_tab_presets,
   R.id.settings_tab_gameplay,
   R.id.settings_tab_system,
   R.id.settings_tab_debug})) {
   tabButtons.add(findViewById(id.intValue()));
  }
  for (Integer id : CollectionsKt.listOf(new Integer[]{
   R.id.settings_panel_presets,
   R.id.settings_panel_gameplay,
   R.id.settings_panel_system,
   R.id.settings_panel_debug})) {
   tabPanels.add(findViewById(id.intValue()));
  }
  // Each button gets its list position as the tab index. The button and panel id lists must
  // therefore stay in the same order.
  int index = 0;
  for (Object tab : tabButtons) {
   int next = index + 1;
   ((Button) tab).setOnClickListener(new SettingsOptionClickListener(this, index));
   index = next;
  }
  // A missing or out-of-range tab extra is clamped so it always selects an existing panel. This
  // relies on tabPanels already being filled.
  selectTab(RangesKt.coerceIn(
    getIntent().getIntExtra("pes17.tab", 0),
    0,
    tabPanels.size() - 1));
  // The auto preset runs before the preset label below reads the stored preset, so the label
  // reflects any preset just applied.
  AppUtils.ensurePreset(this, prefs);
  // The summary divides totalMemoryMB by 1024.0 to show GB, so 6144 shows as 6.0. An empty GPU
  // name is replaced by the unknown-GPU label.
  TierResult tierResult = AppUtils.detectDeviceTier(this, prefs);
  ((TextView) findViewById(R.id.settings_status_summary)).setText(getString(
   R.string.settings_status_template,
   new Object[]{
    qualityLabel(tierResult.tier.name()),
    tierResult.reason,
    tierResult.specs.gpu.length() == 0 ? getString(R.string.device_gpu_unknown) : tierResult.specs.gpu,
    tierResult.specs.fastCores,
    tierResult.specs.fastestMHz,
    tierResult.specs.totalMemoryMB / 1024.0d}));
  presetLabel = (TextView) findViewById(R.id.settings_active_preset);
  presetLabel.setText(getString(R.string.settings_active_preset,
   new Object[]{qualityLabel(prefs.getPerformancePreset())}));
  List<Pair> presetButtons = CollectionsKt.listOf(new Pair[]{
   new Pair(R.id.settings_preset_fast, QualityLevel.LOW),
   new Pair(R.id.settings_preset_balanced, QualityLevel.MEDIUM),
   new Pair(R.id.settings_preset_quality, QualityLevel.HIGH)});
  for (Pair entry : presetButtons) {
   final int buttonId = ((Number) entry.getFirst()).intValue();
   final QualityLevel tier = (QualityLevel) entry.getSecond();
   ((Button) findViewById(buttonId)).setOnClickListener(new ViewActionClickListener(this, tier, 1));
  }
  // Progress is the resolution scale in percent minus 35, so 0..65 covers scales 0.35 to 1.00. For
  // example, a scale of 0.75 gives progress 40.
  setupSeekBar(
    R.id.settings_res_seek, R.id.settings_res_value, 65,
    MathKt.roundToInt(prefs.getResolutionScale() * 100.0f - 35.0f),
    new SettingsChangeHandler(this, 12),
    new SettingsChangeHandler(this, 21));
  setupSwitch(R.id.settings_widescreen,
   prefs.prefs.getBoolean("widescreen", true),
   new SettingsChangeHandler(this, 24));
  // The stored value is clamped to 100..300 first, then turned into steps of 10, so 0..20 covers
  // 100 to 300. For example, 150 gives progress 5.
  setupSeekBar(R.id.settings_ball_scale_seek, R.id.settings_ball_scale_value, 20,
   (RangesKt.coerceIn(prefs.prefs.getInt("ballScale", 150), 100, 300) - 100) / 10,
   new SettingsChangeHandler(this, 25),
   new SettingsChangeHandler(this, 26));
  // Scene scale is shown in steps of 5 starting at 50, so 0..10 covers 50 to 100. For example, 75
  // gives 5. A stored value below 50 gives a negative progress, which setupSeekBar clamps to 0.
  setupSeekBar(R.id.settings_scene_scale_seek, R.id.settings_scene_scale_value, 10,
   (prefs.getSceneScale() - 50) / 5,
   new SettingsChangeHandler(this, 27),
   new SettingsChangeHandler(this, 29));
  setupSwitch(R.id.settings_multisampling,
   prefs.prefs.getBoolean("multisampling", true),
   new SettingsValueFunction(this, 0));
  setupSwitch(R.id.settings_fsr,
   prefs.prefs.getBoolean("fsr", false),
   new SettingsChangeHandler(this, 23));
  setupSwitch(R.id.settings_frame_gen,
   prefs.isFrameGenerationExperimental(),
   new SettingsChangeHandler(this, 28));
  setupSwitch(R.id.settings_black_guard,
   prefs.prefs.getBoolean("blackGuard", false),
   new SettingsValueFunction(this, 2));
  final int[] sizeMB = {
   0,
   128,
   192,
   256,
   320 };
  final int[] sizeIds = {
   R.id.settings_arena_off,
   R.id.settings_arena_128,
   R.id.settings_arena_192,
   R.id.settings_arena_256,
   R.id.settings_arena_320 };
  final RadioGroup arenaGroup = (RadioGroup) findViewById(R.id.settings_arena_group);
  // sizeMB and sizeIds are parallel arrays. indexOf returns -1 when the stored size is not listed,
  // and that case falls back to the first entry.
  int selected = ArraysKt.indexOf(sizeMB, prefs.prefs.getInt("arenaMB", 0));
  arenaGroup.check(sizeIds[selected < 0 ? 0 : selected]);
  arenaGroup.setOnCheckedChangeListener(new ArenaRadioListener(this, sizeMB, sizeIds));
  setupSwitch(R.id.settings_exp_legacy,
   prefs.prefs.getBoolean("expLegacy", false),
   new SettingsValueFunction(this, 3));
  setupSwitch(R.id.settings_exp_no_table,
   prefs.prefs.getBoolean("expNoTable", false),
   new SettingsValueFunction(this, 4));
  setupSwitch(R.id.settings_exp_bchw,
   prefs.prefs.getBoolean("expBcHw", false),
   new SettingsValueFunction(this, 5));
  setupSwitch(R.id.settings_exp_dyndepth,
   prefs.prefs.getBoolean("expDynamicDepth", false),
   new SettingsChangeHandler(this, 0));
  // Sharpness is shown in tenths, so 0..20 covers 0.0 to 2.0. For example, 0.8 gives progress 8.
  setupSeekBar(R.id.settings_fsr_seek, R.id.settings_fsr_value, 20,
   MathKt.roundToInt(prefs.getFsrSharpness() * 10.0f),
   new SettingsChangeHandler(this, 1),
   new SettingsChangeHandler(this, 2));
  // The FPS limit is shown in steps of 5 from 30, so 0..6 covers 30 to 60. For example, 45 gives
  // 3.
  setupSeekBar(R.id.settings_fps_seek, R.id.settings_fps_value, 6,
   (prefs.getFpsLimit() - 30) / 5,
   new SettingsChangeHandler(this, 3),
   new SettingsChangeHandler(this, 4));
  setupSwitch(R.id.settings_prefer60,
   prefs.isPrefer60Hz(),
   new SettingsChangeHandler(this, 5));
  final int[] hudIds = {
   R.id.settings_hud_off,
   R.id.settings_hud_simple,
   R.id.settings_hud_full,
   R.id.settings_hud_pro };
  RadioGroup hud = (RadioGroup) findViewById(R.id.settings_hud_group);
  // hudIds is indexed directly by the stored level, so getHudLevel must return 0..3 or this
  // throws.
  hud.check(hudIds[prefs.getHudLevel()]);
  hud.setOnCheckedChangeListener(new HudLevelRadioListener(this, hudIds));
  setupSwitch(R.id.settings_heatscale, prefs.isHeatScale(), new SettingsChangeHandler(this, 6));
  setupSwitch(R.id.settings_perfhint,
   prefs.prefs.getBoolean("perfHint", true),
   new SettingsChangeHandler(this, 7));
  setupSwitch(R.id.settings_crowd,
   prefs.prefs.getBoolean("crowd", true),
   new SettingsChangeHandler(this, 8));
  setupSwitch(R.id.settings_touch, prefs.isTouchControls(), new SettingsChangeHandler(this, 9));
  setupSwitch(R.id.settings_gamepad, prefs.isGamepadEnabled(), new SettingsChangeHandler(this, 10));
  setupSwitch(R.id.settings_vibration,
   prefs.prefs.getBoolean("vibration", true),
   new SettingsChangeHandler(this, 11));
  RadioGroup buttonStyle = (RadioGroup) findViewById(R.id.settings_button_style);
  buttonStyle.check(prefs.isButtonStylePlaystation()
   ? R.id.settings_button_style_playstation
   : R.id.settings_button_style_xbox);
  buttonStyle.setOnCheckedChangeListener(new ButtonStyleRadioListener(this));
  ((Button) findViewById(R.id.settings_exit_game)).setOnClickListener(new SettingsButtonListener(this, 0));
  setupSwitch(R.id.settings_audio,
   prefs.prefs.getBoolean("audio", true),
   new SettingsChangeHandler(this, 13));
  // Render scale 1..3 maps to progress 0..2.
  setupSeekBar(R.id.settings_renderscale_seek, R.id.settings_renderscale_value, 2,
   prefs.getRenderScale() - 1,
   new SettingsChangeHandler(this, 14),
   new SettingsChangeHandler(this, 15));
  SharedPreferences sharedPrefs = prefs.prefs;
  // "loadScale" falls back to the older "dynamicScale" key
  setupSwitch(R.id.settings_load_scale,
   sharedPrefs.getBoolean("loadScale", sharedPrefs.getBoolean("dynamicScale", false)),
   new SettingsChangeHandler(this, 16));
  setupSwitch(R.id.settings_lowmemory,
   prefs.prefs.getBoolean("lowMemory", false),
   new SettingsChangeHandler(this, 17));
  // A budget of 0 or less maps to step 0. Otherwise each step is 128 MB, clamped to 1..15. For
  // example, 512 MB gives 4, and 100 MB divides to 0 but is raised to 1.
  setupSeekBar(R.id.settings_texbudget_seek, R.id.settings_texbudget_value, 15,
   prefs.getTextureBudgetMB() <= 0 ? 0 : RangesKt.coerceIn(prefs.getTextureBudgetMB() / 128, 1, 15),
   new SettingsChangeHandler(this, 18),
   new SettingsChangeHandler(this, 19));
  setupSwitch(R.id.settings_prewarm,
   prefs.prefs.getBoolean("prewarmAllShaders", false),
   new SettingsChangeHandler(this, 20));
  setupSwitch(R.id.settings_pad_as_player2,
   prefs.prefs.getBoolean("padAsPlayer2", false),
   new SettingsChangeHandler(this, 22));
  final List<View> devOnlyViews = CollectionsKt.listOf(
   new View[]{
    findViewById(R.id.settings_util_decals),
    findViewById(R.id.settings_util_decals_hint),
    findViewById(R.id.settings_util_autocam),
    findViewById(R.id.settings_util_autocam_hint),
    findViewById(R.id.settings_black_guard),
    findViewById(R.id.settings_black_guard_hint) });
  boolean devOn = prefs.isDeveloperToolsEnabled();
  // GONE rather than INVISIBLE, so developer-only controls take no space when the tools are off.
  for (View v : devOnlyViews) v.setVisibility(devOn ? View.VISIBLE : View.GONE);
  setupSwitch(R.id.settings_developer_tools,
   prefs.isDeveloperToolsEnabled(),
   new CallbackAdapter(this, 1, devOnlyViews));
  TextView rootPath = (TextView) findViewById(R.id.settings_saves_root);
  storageAccess = (TextView) findViewById(R.id.settings_storage_access);
  grantStorage = (Button) findViewById(R.id.settings_grant_storage);
  grantStorage.setOnClickListener(new SettingsButtonListener(this, 2));
  ((Button) findViewById(R.id.settings_open_saves)).setOnClickListener(new SettingsButtonListener(this, 3));
  ((Button) findViewById(R.id.settings_clear_log)).setOnClickListener(new LogClearClickListener(this, (TextView) findViewById(R.id.settings_shader_cache_size), 0));
  String gameDirPref = prefs.getGameDirectory();
  // An empty stored directory means none has been chosen.
  String pathLabel = gameDirPref.length() == 0
   ? getString(R.string.storage_no_game_directory)
   : getString(R.string.storage_game_directory, new Object[]{prefs.getGameDirectory()});
  rootPath.setText(pathLabel);
  savesSummary = (TextView) findViewById(R.id.settings_saves_summary);
  refreshSavesSummary();
  ((Button) findViewById(R.id.settings_backup)).setOnClickListener(new SettingsButtonListener(this, 4));
  ((Button) findViewById(R.id.settings_restore)).setOnClickListener(new SettingsButtonListener(this, 5));
  final TextView shaderCacheSize = (TextView) findViewById(R.id.settings_shader_cache_size);
  refreshShaderCacheSize(shaderCacheSize);
  ((Button) findViewById(R.id.settings_clear_shader_cache)).setOnClickListener(new LogClearClickListener(this, shaderCacheSize, 1));
  ((Button) findViewById(R.id.settings_clear_pipeline_cache)).setOnClickListener(new SettingsButtonListener(this, 6));
  ((Button) findViewById(R.id.settings_tune_game)).setOnClickListener(new LogClearClickListener(shaderCacheSize, this));
 }

 public final void setupSwitch(int id, boolean checked, Function1 onChange) {
  SwitchCompat sw = (SwitchCompat) findViewById(id);
  sw.setChecked(checked);
  sw.setOnCheckedChangeListener(new SettingToggleListener(1, onChange));
 }

 public final void setupSeekBar(int seekId, int labelId, int max, int value, Function1 labelFormat, Function1 onChange) {
  TextView label = (TextView) findViewById(labelId);
  SeekBar seek = (SeekBar) findViewById(seekId);
  seek.setMax(max);
  // The derived value is clamped so a stale or out-of-range preference still gives a valid
  // position. The label is then built from the clamped progress, not the raw value.
  seek.setProgress(RangesKt.coerceIn(value, 0, max));
  label.setText((CharSequence) labelFormat.invoke(seek.getProgress()));
  seek.setOnSeekBarChangeListener(new SeekBarBinding(label, labelFormat, onChange));
 }

 /** Shows a notice while the game process is running; otherwise asks before running the action. */
 public final void runWhenGameClosed(Function0 action) {
  Object service = getSystemService("activity");
  ActivityManager manager;
  if (service instanceof ActivityManager) {
   manager = (ActivityManager) service;
  } else {
   manager = null;
  }
  // If no ActivityManager is available, the running-game check is skipped and the confirmation
  // dialog is shown directly.
  if (manager != null) {
   // The game is identified by its process name, the package name with a ":game" suffix.
   String gameProcess = getPackageName() + ":game";
   List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
   // getRunningAppProcesses can return null, so null and empty both mean the game is not running.
   if (processes != null && !processes.isEmpty()) {
    for (ActivityManager.RunningAppProcessInfo info : processes) {
     if (gameProcess.equals(info.processName)) {
      AlertDialog.Builder notice = new AlertDialog.Builder(this);
      notice.setMessage(R.string.settings_game_running);
      notice.setPositiveButton(android.R.string.ok, null);
      notice.show();
      return;
     }
    }
   }
  }
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setTitle(R.string.settings_confirm_title);
  builder.setMessage(R.string.settings_confirm_message);
  builder.setNegativeButton(R.string.cancel, null);
  builder.setPositiveButton(R.string.settings_confirm_ok, new ConfirmActionListener(this, action, 7));
  builder.show();
 }

 public final void selectTab(int index) {
  int panelIndex = 0;
  for (Object panel : tabPanels) {
   int next = panelIndex + 1;
   ((View) panel).setVisibility(panelIndex == index ? View.VISIBLE : View.GONE);
   panelIndex = next;
  }
  // The search result view is shown only on the first tab.
  findViewById(R.id.settings_search_result)
   .setVisibility(index == 0 ? View.VISIBLE : View.GONE);
  int buttonIndex = 0;
  for (Object tab : tabButtons) {
   int next = buttonIndex + 1;
   Button button = (Button) tab;
   boolean selected = buttonIndex == index;
   if (selected) {
    button.setBackgroundResource(R.drawable.settings_tab_bg_active);
    button.setTextColor(getColor(R.color.accent_blue));
   } else {
    // Color 0 is transparent, which clears the active tab background.
    button.setBackgroundColor(Color.TRANSPARENT);
    button.setTextColor(getColor(R.color.text_secondary));
   }
   buttonIndex = next;
  }
 }

 /**
  * The access state is rechecked on every resume, so returning from the system permission screen
  * updates the label and button.
  */
 @Override public final void onResume() {
  super.onResume();
  boolean allFilesAccess;
  // From API 30 access is judged by all-files management. Earlier versions check the read
  // permission, where 0 means granted.
  if (Build.VERSION.SDK_INT >= 30) {
   allFilesAccess = Environment.isExternalStorageManager();
  } else {
   allFilesAccess = ContextCompat.checkSelfPermission(this,
     "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
  }
  storageAccess.setText(allFilesAccess
   ? R.string.storage_access_granted
   : R.string.storage_access_denied);
  grantStorage.setVisibility(allFilesAccess ? View.GONE : View.VISIBLE);
 }

 public final void markPresetCustom() {
  // Returns early so an already custom preset is neither rewritten nor relabelled.
  if (prefs.getPerformancePreset().equals("CUSTOM")) return;
  prefs.setPerformancePreset("CUSTOM");
  presetLabel.setText(getString(R.string.settings_active_preset,
   new Object[]{qualityLabel(prefs.getPerformancePreset())}));
 }

 public final void refreshSavesSummary() {
  File savesDir = AppUtils.savesDir(this, prefs);
  List saves = AppUtils.listSaveSlots(savesDir);
  // A limit of -1 lists every save without truncation.
  savesSummary.setText(saves.isEmpty()
   ? getString(R.string.saves_summary_empty, savesDir.getAbsolutePath())
   : getString(R.string.saves_summary, saves.size(), savesDir.getAbsolutePath(),
    CollectionsKt.joinToString(saves, ", ", "", "", -1, "...", null)));
 }

 /** Shows a placeholder, then computes the cache size on a background thread. */
 public final void refreshShaderCacheSize(TextView view) {
  // The placeholder is set before the thread starts, so an old size is never shown while the new
  // one is computed.
  view.setText(getString(R.string.shader_cache_calculating));
  new Thread(new UiTask(this, 6, view)).start();
 }

 public final List shaderCacheFiles() {
  File baseDir = getExternalFilesDir(null);
  // getExternalFilesDir returns null when external storage is unavailable, in which case internal
  // storage is used instead.
  if (baseDir == null) {
   baseDir = getFilesDir();
  }
  return CollectionsKt.listOf(new File[]{
   new File(baseDir, "shader_cache.bin"),
   new File(getFilesDir(), "shader_cache.bin"),
   new File(getFilesDir(), "pipeline.cache")});
 }
}
