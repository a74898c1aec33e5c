/*
 * Hosts the game session. onCreate loads the native engine through NativeBridge and builds a
 * full-screen view tree: a SurfaceView, a touch-control overlay, a stats HUD and top-right
 * buttons. It then passes each setting to the engine as a string option, prepares the shader cache
 * and starts the game. Gamepad key and motion events become per-slot button bits, stick axes and
 * trigger bytes in GamepadManager, which are pushed after each change. The running flag is set
 * only after a successful start and gates input handling and most lifecycle work. onResume and
 * onPause pause or resume the engine, re-read settings and start or stop the HUD ticker, and the
 * rumble, text-input and status callbacks are moved onto the main thread.
 */
package com.teltevo.recomp;

import perf.hud.HudTicker;

import app.loader.PrefsUtil;

import app.ui.BackCallbackRegistry;
import app.ui.ChoiceClickListener;
import app.ui.MacroRecorder;
import app.ui.FrameRateHelper;
import app.ui.VibrationRunnable;
import app.ui.SettingsStore;
import app.ui.MacroRunnable;
import app.ui.StatusNotifier;
import app.ui.ActionFactory;
import app.ui.GameDialogClickListener;
import app.ui.SettingsDialogHandler;
import app.ui.HudClickListener;
import app.ui.GameActivityTask;
import app.ui.ThermalStatusListener;
import app.ui.CaptureSession;
import app.ui.ProcessKiller;
import app.ui.FileOrFormatFunction;
import app.ui.DismissActionListener;
import app.ui.ActionClickListener;
import app.ui.SeedCounts;
import app.ui.GameSurfaceCallback;
import app.ui.RefreshRateListener;
import app.ui.ActionReceiver;
import app.ui.DialogActionListener;
import app.ui.AppUtils;
import app.ui.ControllerLayoutView;
import app.ui.CrashLog;
import app.ui.OverlayPanel;
import app.ui.GamepadManager;

import android.app.GameManager;
import android.app.GameState;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class GameActivity extends AppCompatActivity implements NativeListener {

	/**
	 * Per-pad state written by dispatchKeyEvent and onGenericMotionEvent; buttons, axes and
	 * triggers are indexed by the slot GamepadManager assigns to each device id.
	 */
	public final GamepadManager gamepad = new GamepadManager();
	/**
	 * The CaptureSession is built on the first call to captureSession(), not when the activity is
	 * constructed.
	 */
	public final Lazy captureHolder = LazyKt.lazy(new ActionFactory(this, 0));
	/**
	 * Main-looper handler shared by the HUD ticker, rumble, status posts and the delayed exit
	 * task; onDestroy drops every message on it.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final float[] stats = new float[9];
	public FrameLayout root;
	public ControllerLayoutView overlay;
	public SurfaceView surfaceView;
	public TextView statsText;
	public FrameLayout hudContainer;
	public LinearLayout hudExpandedCard;
	public TextView hudDetailText;
	public ImageButton menuButton;
	public Button captureButton;
	public Button macroButton;
	public String rendererInfo = "";
	public SettingsStore prefs;
	public OverlayPanel overlayPanel;
	public Vibrator vibrator;
	/**
	 * Last strength sent to the vibrator; onRumble ignores a repeat of it.
	 */
	public int lastRumble;
	/**
	 * True while a pad press has hidden the touch controls; the next touchscreen press clears it.
	 */
	public boolean overlayHidden;
	public float cpuUsage = -1.0f;
	public boolean hudExpanded;
	public ThermalStatusListener thermalListener;
	public Surface surface;
	/**
	 * Set only after nativeStart succeeds. While it is false, input goes to the framework, and
	 * onResume, onPause and the exit path in onDestroy skip their engine work.
	 */
	public boolean running;
	/**
	 * Volatile so a write from the main thread is seen by other threads without locking; onDestroy
	 * clears it before interrupting hwMonitor.
	 */
	public volatile boolean hwMonitorActive = true;
	public Thread hwMonitor;
	public final HudTicker hudTicker = new HudTicker(2, this);
	public long lastCpuTotal;
	public long lastCpuIdle;
	public long lastProcessTicks;
	/**
	 * Reset to 0 on each resume.
	 */
	public int refreshRequests;
	public long lastRequestTime;
	/**
	 * Registered with DisplayManager in onResume and unregistered in onPause.
	 */
	public final RefreshRateListener refreshListener = new RefreshRateListener(this);
	public float refreshRate;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	public final ActionReceiver macroReceiver = new ActionReceiver(0, this);
	public long lastSampleTime;

	/**
	 * Uses Activity.getDisplay from API 30 and the default display before that. A null display or
	 * a rate below 20 Hz falls back to 60, so a report of 0 yields 60.0.
	 */
	public static final float refreshRateOf(GameActivity activity) {
		Display display;
		if (Build.VERSION.SDK_INT >= 30) {
			display = activity.getDisplay();
		} else {
			display = activity.getWindowManager().getDefaultDisplay();
		}
		float refreshRate = display == null ? 60.0f : display.getRefreshRate();
		return refreshRate < 20.0f ? 60.0f : refreshRate;
	}

	/**
	 * Reading the lazy value is where the CaptureSession is first created.
	 */
	public final CaptureSession captureSession() {
		return (CaptureSession) captureHolder.getValue();
	}

	/**
	 * Converts dp to pixels, rounded to nearest: 12 dp at density 2.75 is 33 px.
	 */
	public final int dp(int value) {
		return MathKt.roundToInt(value * getResources().getDisplayMetrics().density);
	}

	/* Reads the 16-byte little-endian header of a shader cache; null when it is short or unreadable. */
	public static SeedCounts readSeedCounts(InputStream stream) {
		SeedCounts counts;
		try {
			try {
				// InputStream.read may return fewer bytes than asked, so the loop keeps reading
				// until 16 bytes arrive or a read returns 0 or end of stream; a 10-byte file stops
				// with read at 10 and yields null.
				byte[] header = new byte[16];
				int read = 0;
				while (read < 16) {
					int n = stream.read(header, read, 16 - read);
					if (n <= 0) {
						break;
					}
					read += n;
				}
				if (read < 16) {
					counts = null;
				} else {
					// The 16 bytes are read as four little-endian ints whatever the device byte
					// order, so bytes 01 00 00 00 give 1.
					IntBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
					counts = new SeedCounts(buffer.get(0), buffer.get(1), buffer.get(2), buffer.get(3));
				}
			} catch (Throwable th) {
				// The stream is closed on both the failing and the normal path; an Exception from
				// reading or closing ends as null at the outer catch.
				CloseableKt.closeFinally(stream, th);
				throw th;
			}
			CloseableKt.closeFinally(stream, null);
			return counts;
		} catch (Exception e) {
			return null;
		}
	}

	/* Copies the bundled shader cache over the device one when the device one is missing or older. */
	public final void seedShaderCache(File cacheFile) {
		// Returns without touching the device file when the bundled asset is missing or its header
		// is short.
		SeedCounts bundledCounts = null;
		try {
			InputStream stream = getAssets().open("shader_cache.bin");
			bundledCounts = readSeedCounts(stream);
		} catch (Exception e) {
		}
		if (bundledCounts == null) {
			return;
		}
		SeedCounts deviceCounts;
		// A device file shorter than 16 bytes counts as absent, so it is overwritten.
		if (cacheFile.exists() && cacheFile.length() >= 16) {
			try {
				deviceCounts = readSeedCounts(new FileInputStream(cacheFile));
			} catch (Exception e) {
				deviceCounts = null;
			}
		} else {
			deviceCounts = null;
		}
		int bundledPipelines = bundledCounts.pipelines;
		// The device file is kept when its magic or version differs from the bundled one, or when
		// it already holds at least as many pipelines. With equal magic and version, 1200 bundled
		// pipelines against 900 on the device copies, and against 1500 it keeps the device file.
		if (deviceCounts != null
				&& (bundledCounts.magic != deviceCounts.magic || bundledCounts.version != deviceCounts.version
						|| bundledPipelines <= deviceCounts.pipelines)) {
			return;
		}
		InputStream asset;
		try {
			// The asset is opened a second time because readSeedCounts closed the first stream.
			asset = getAssets().open("shader_cache.bin");
		} catch (Exception e) {
			return;
		}
		try {
			try {
				// FileOutputStream truncates the device file, then the asset is copied in
				// 8192-byte chunks. Both streams are closed even when the copy throws, and any
				// Exception is swallowed.
				FileOutputStream output = new FileOutputStream(cacheFile);
				try {
					ByteStreamsKt.copyTo(asset, output, 8192);
				} catch (Throwable th) {
					CloseableKt.closeFinally(output, th);
					throw th;
				}
				CloseableKt.closeFinally(output, null);
			} catch (Throwable th) {
				CloseableKt.closeFinally(asset, th);
				throw th;
			}
			CloseableKt.closeFinally(asset, null);
			Log.i("PES17", "Shader seed: bundled " + bundledPipelines + " pipelines replaces "
					+ (deviceCounts != null ? deviceCounts.pipelines : 0));
		} catch (Exception e) {
		}
	}

	public final void applyFrameRate() {
		// Acts only when a 60 Hz lock or frame generation is enabled in settings, and only on a
		// surface that exists and is still valid.
		if (!this.prefs.isPrefer60Hz() && !this.prefs.isFrameGenerationExperimental()) {
			return;
		}
		Surface surface = this.surface;
		Surface validSurface = surface != null ? surface.isValid() ? surface : null : null;
		if (validSurface == null) {
			return;
		}
		int sdk = Build.VERSION.SDK_INT;
		// Surface.setFrameRate exists from API 30. API 31 adds the change strategy, and
		// CHANGE_FRAME_RATE_ALWAYS asks for the switch even when it is not seamless. A refusal is
		// written to the boot trail instead of propagating.
		if (sdk >= 30) {
			try {
				if (sdk >= 31) {
					validSurface.setFrameRate(60.0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT, Surface.CHANGE_FRAME_RATE_ALWAYS);
				} else {
					validSurface.setFrameRate(60.0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
				}
			} catch (Exception e) {
				CrashLog.appendBootTrail(this, "game: setFrameRate refused: " + e.getMessage());
			}
		}
	}

	public final void exitGame() {
		// The control layout is saved before the task is removed, and the engine is asked to stop
		// only if its library loaded. The ProcessKiller task runs 120 ms later on the main
		// handler.
		this.overlay.getLayout().save(this);
		NativeBridge bridge = NativeBridge.INSTANCE;
		if (bridge.isLoaded()) {
			bridge.nativeRequestStop();
		}
		finishAndRemoveTask();
		this.mainHandler.postDelayed(new ProcessKiller(1), 120L);
	}

	public final void showError(String message) {
		// The dialog is not cancelable, so it can only be left through its OK button.
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog.setTitle(R.string.cannot_start_title);
		errorDialog.setMessage(message);
		errorDialog.setCancelable(false);
		errorDialog.setPositiveButton(R.string.dialog_ok_numeric, new GameDialogClickListener(this, 1));
		errorDialog.show();
	}

	public final void toggleCapture() {
		// When no capture is recording, the session is reset, its pending folder is recreated
		// empty and the button turns red. Otherwise a dialog asks for a name and notes before save
		// or discard.
		if (!captureSession().recording) {
			captureSession().setOverlay(new SettingsDialogHandler(this, 8));
			CaptureSession session = captureSession();
			SurfaceView view = this.surfaceView;
			if (!session.recording) {
				session.surfaceView = view;
				session.setFrameCount(0);
				session.setStartInfo(CaptureSession.engineReport());
				// The log is cut back to its first line including the newline; a log with no
				// newline gives indexOf -1 and length 0, which empties it.
				StringBuilder sb = session.getLog();
				// keep only the header line
				sb.setLength(sb.indexOf("\n") + 1);
				// minFps starts at Float.MAX_VALUE and maxFps at 0, so the first sample replaces
				// both.
				session.minFps = Float.MAX_VALUE;
				session.maxFps = 0.0f;
				session.setFpsSum(0.0);
				session.setWorstFrameMs(0.0f);
				session.sampleCount = 0;
				session.startTime = SystemClock.elapsedRealtime();
				session.setStartWallTime(System.currentTimeMillis());
				File logFile = new File(session.captureDir, "game.log");
				// The length of game.log at start, or 0 when it does not exist, is kept as
				// logOffset.
				session.logOffset = logFile.isFile() ? logFile.length() : 0L;
				File pendingDir = new File(session.captureDir, "captures/pending");
				// captures/pending is deleted and recreated so files from an earlier capture never
				// mix into this one; the frames folder goes inside it.
				FilesKt.deleteRecursively(pendingDir);
				pendingDir.mkdirs();
				session.setCaptureFolder(pendingDir);
				new File(session.getCaptureFolder(), "frames").mkdirs();
				try {
					// Writes a black_probe marker holding "1"; a failed write does not stop the
					// capture.
					FilesKt.writeText(new File(session.captureDir, "black_probe"), "1", Charsets.UTF_8);
				} catch (Throwable th) {
				}
				Log.i("PES17.Capture", "capture started");
				session.requestCapture();
				MacroRecorder.startRecording();
				// recording is set only after the setup above, and then the sampling task is
				// posted on the session's handler.
				session.recording = true;
				session.handler.post(session.getSamplingTask());
			}
			this.captureButton.setAlpha(1.0f);
			this.captureButton.setTextColor(Color.rgb(255, 90, 90));
			// The elapsed-time label starts at 0:00.
			this.captureButton.setText("■ STOP 0:00");
			String message = getString(R.string.capture_started);
			showToast(message);
			return;
		}
		// Stop path: the dialog takes a single-line name and a notes field of at least two lines.
		EditText nameInput = new EditText(this);
		nameInput.setHint(getString(R.string.capture_name_hint));
		nameInput.setSingleLine();
		EditText notesInput = new EditText(this);
		notesInput.setHint(getString(R.string.capture_notes_hint));
		notesInput.setMinLines(2);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(dp(20), dp(8), dp(20), 0);
		layout.addView(nameInput);
		layout.addView(notesInput);
		AlertDialog.Builder nameDialog = new AlertDialog.Builder(this);
		nameDialog.setTitle(R.string.capture_save_title);
		nameDialog.setView(layout);
		// Not cancelable, so the user must pick save or discard; the dismiss listener runs after
		// either choice.
		nameDialog.setCancelable(false);
		nameDialog.setPositiveButton(R.string.capture_save, new ChoiceClickListener(this, nameInput, notesInput, 1));
		nameDialog.setNegativeButton(R.string.capture_discard, new GameDialogClickListener(this, 3));
		DismissActionListener onDismiss = new DismissActionListener(2, this);
		nameDialog.setOnDismissListener(onDismiss);
		nameDialog.show();
	}

	public final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public final Button createButton(String label, Function0 action) {
		// Every tool button starts dimmed at 0.55 alpha, the same value resetCaptureButton and
		// updateMacroButton restore when idle.
		Button button = new Button(this);
		button.setText(label);
		button.setTextSize(11.0f);
		button.setAlpha(0.55f);
		button.setPadding(dp(12), dp(4), dp(12), dp(4));
		button.setMinHeight(dp(34));
		button.setMinWidth(dp(64));
		button.setOnClickListener(new ActionClickListener(2, action));
		return button;
	}

	public final void updateMacroButton() {
		// The label is derived from the static MacroRecorder.recording flag on each call rather
		// than stored here.
		if (MacroRecorder.recording) {
			this.macroButton.setText("■ STOP REC");
			this.macroButton.setAlpha(1.0f);
			this.macroButton.setTextColor(Color.rgb(255, 90, 90));
			return;
		}
		this.macroButton.setText("REC MACRO");
		this.macroButton.setAlpha(0.55f);
		this.macroButton.setTextColor(Color.WHITE);
	}

	public final void resetCaptureButton() {
		this.captureButton.setText("CAPTURE");
		this.captureButton.setAlpha(0.55f);
		this.captureButton.setTextColor(Color.WHITE);
	}

	/* The capture was saved: the capture UI goes back to idle. */
	public final void onCaptureSaved() {
		resetCaptureButton();
		updateButtons();
	}

	/* The capture was stopped without saving: the capture UI goes back to idle. */
	public final void onCaptureStopped() {
		onCaptureSaved();
	}

	/* A dialog of this screen was dismissed: dialogs drop immersive mode, so it is applied again. */
	public final void onDialogDismissed() {
		applyImmersive();
		updateButtons();
	}

	/* After the macro-name dialog the REC label follows the recorder state. */
	public final void onMacroNameDialogDismissed() {
		updateMacroButton();
	}

	/* The graphics dialog was dismissed: handled like every other dismiss of this screen. */
	public final void onGraphicsDialogDismissed() {
		onDialogDismissed();
	}

	/* The layout editor's close button: editing ends and the layout is saved. */
	public final void closeLayoutEditor() {
		closeOverlay();
	}

	public final void reportGameState(boolean playing) {
		// GameManager.setGameState exists from API 33; earlier devices and a missing service skip
		// the report.
		if (Build.VERSION.SDK_INT < 33) {
			return;
		}
		Object service = getSystemService("game");
		GameManager gameManager = service instanceof GameManager ? (GameManager) service : null;
		if (gameManager == null) {
			return;
		}
		// Mode 3 is GameState.MODE_GAMEPLAY_UNINTERRUPTIBLE and 1 is MODE_NONE; the first argument
		// marks the game as not loading. Any failure is ignored.
		int mode = playing ? 3 : 1;
		try {
			gameManager.setGameState(new GameState(false, mode));
		} catch (Throwable th) {
		}
	}

	public final void setTouchControls(boolean enabled) {
		// Clears any pad-driven hiding, stores the choice and resets the overlay. It then shows
		// the overlay (VISIBLE, 0) or removes it from layout (GONE, 8).
		this.overlayHidden = false;
		PrefsUtil.putBoolean(this.prefs.prefs, "touchControls", enabled);
		this.overlay.reset();
		this.overlay.setVisibility(enabled ? 0 : 8);
	}

	public final void updateButtons() {
		// The capture and macro buttons show while developer tools are on or while their recording
		// runs, so a running capture can still be stopped after the tools are turned off. Both
		// buttons hide during layout editing.
		boolean showCapture = this.prefs.isDeveloperToolsEnabled() || captureSession().recording;
		this.captureButton.setVisibility(showCapture && !this.overlay.getEditing() ? 0 : 8);
		boolean showMacro = this.prefs.isDeveloperToolsEnabled() || MacroRecorder.recording;
		this.macroButton.setVisibility(showMacro && !this.overlay.getEditing() ? 0 : 8);
		updateMacroButton();
		// Turning developer tools off also collapses an expanded HUD back to the one-line stats
		// text.
		if (!this.prefs.isDeveloperToolsEnabled() && hudExpanded) {
			hudExpanded = false;
			this.hudExpandedCard.setVisibility(View.GONE);
			this.statsText.setVisibility(View.VISIBLE);
		}
	}

	public final void applyFrameRateHints() {
		// Runs only on API 35 and up, and only when a 60 Hz lock or frame generation is enabled.
		if (Build.VERSION.SDK_INT >= 35) {
			if (!this.prefs.isPrefer60Hz() && !this.prefs.isFrameGenerationExperimental()) {
				return;
			}
			try {
				FrameRateHelper.disableTouchFrameBoost(getWindow());
				View decorView = getWindow().getDecorView();
				// Hints every view under the decor view, so the game views are included only once
				// setContentView has run.
				applyFrameRateHint(decorView);
			} catch (Throwable e) {
				CrashLog.appendBootTrail(this, "game: the frame rate hints were refused: " + e.getMessage());
			}
		}
	}

	/**
	 * Depth-first walk: the view itself, then each child recursively.
	 */
	public static final void applyFrameRateHint(View view) {
		FrameRateHelper.requestSixtyFps(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				applyFrameRateHint(group.getChildAt(i));
			}
		}
	}

	public final void closeOverlay() {
		// Leaves edit mode and clears the selection first. The panel views are removed only while
		// attached, so a second call leaves them alone.
		this.overlay.setEditing(false);
		this.overlay.select(null);
		OverlayPanel overlayPanel = this.overlayPanel;
		if (overlayPanel != null && overlayPanel.getAttached()) {
			ViewGroup root = overlayPanel.getRootLayout();
			root.removeView(overlayPanel.getButtonRow());
			root.removeView(overlayPanel.getPanelView());
			root.removeView(overlayPanel.getHintBar());
			overlayPanel.setAttached(false);
		}
		this.menuButton.setVisibility(View.VISIBLE);
		updateButtons();
		// The edited layout is saved before the engine is unpaused.
		this.overlay.getLayout().save(this);
		NativeBridge.INSTANCE.nativeSetPaused(false);
		applyImmersive();
	}

	public final void showMenu() {
		// The menu is a list of label and action pairs, and the labels array is built from it in
		// the same order, so the clicked index selects the matching pair.
		Pair[] items = new Pair[2];
		items[0] = new Pair(getString(R.string.resume), new FileOrFormatFunction(2));
		items[1] = new Pair(getString(R.string.edit_controls), new SettingsDialogHandler(this, 1));
		ArrayList<Pair> menuItems = new ArrayList<>(Arrays.asList(items));
		// The macro entry appears only with developer tools on or while a macro records or plays;
		// it shows the stop label while playing.
		if (this.prefs.isDeveloperToolsEnabled() || MacroRecorder.recording || MacroRecorder.playing) {
			menuItems.add(new Pair(getString(MacroRecorder.playing ? R.string.macro_stop : R.string.macro_play), new SettingsDialogHandler(this, 2)));
		}
		// Toggle labels reflect the current setting; for example, with touch controls on the entry
		// offers to hide them.
		menuItems.add(new Pair(getString(this.prefs.isTouchControls() ? R.string.hide_touch_controls : R.string.show_touch_controls), new SettingsDialogHandler(this, 3)));
		menuItems.add(new Pair(getString(this.prefs.isGamepadEnabled() ? R.string.disable_gamepad : R.string.enable_gamepad), new SettingsDialogHandler(this, 4)));
		menuItems.add(new Pair(getString(R.string.quick_settings_menu_item), new SettingsDialogHandler(this, 5)));
		menuItems.add(new Pair(getString(R.string.hud_menu_item), new SettingsDialogHandler(this, 6)));
		menuItems.add(new Pair(getString(R.string.quit_game_menu_item), new SettingsDialogHandler(this, 7)));
		AlertDialog.Builder menuDialog = new AlertDialog.Builder(this);
		menuDialog.setTitle(R.string.options_title);
		ArrayList<String> labels = new ArrayList<>(menuItems.size());
		Iterator<Pair> iterator = menuItems.iterator();
		while (iterator.hasNext()) {
			labels.add((String) iterator.next().getFirst());
		}
		menuDialog.setItems((CharSequence[]) labels.toArray(new String[0]), new DialogActionListener(3, menuItems));
		DismissActionListener onDismiss = new DismissActionListener(0, this);
		menuDialog.setOnDismissListener(onDismiss);
		menuDialog.show();
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Pad keys are consumed only while the game runs, the layout editor is closed, the gamepad
		// is enabled and no macro is playing; otherwise the framework handles them.
		if (this.running && !this.overlay.getEditing() && this.gamepad.enabled && !MacroRecorder.playing) {
			int source = event.getSource();
			// gamepad or joystick
			if ((source & 0x401) == 0x401 || (source & 0x1000010) == 0x1000010) {
				// 0x401 is SOURCE_GAMEPAD and 0x1000010 is SOURCE_JOYSTICK; every bit of either
				// mask must be set.
				int button;
				// Each key maps to one bit of the pad mask: d-pad 1 to 8, start 16, select 32,
				// stick clicks 64 and 128, shoulders 256 and 512, face buttons 4096 to 32768.
				// Other keys give 0 and fall through to the framework.
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						button = 1;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						button = 2;
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						button = 4;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						button = 8;
						break;
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_BUTTON_START:
						button = 16;
						break;
					case KeyEvent.KEYCODE_BUTTON_SELECT:
						button = 32;
						break;
					case KeyEvent.KEYCODE_BUTTON_THUMBL:
						button = 64;
						break;
					case KeyEvent.KEYCODE_BUTTON_THUMBR:
						button = 128;
						break;
					case KeyEvent.KEYCODE_BUTTON_L1:
						button = 256;
						break;
					case KeyEvent.KEYCODE_BUTTON_R1:
						button = 512;
						break;
					case KeyEvent.KEYCODE_BUTTON_A:
						button = 4096;
						break;
					case KeyEvent.KEYCODE_BUTTON_B:
						button = 8192;
						break;
					case KeyEvent.KEYCODE_BUTTON_X:
						button = 16384;
						break;
					case KeyEvent.KEYCODE_BUTTON_Y:
						button = 32768;
						break;
					default:
						button = 0;
						break;
				}
				if (button != 0) {
					int slot = this.gamepad.slotFor(event.getDeviceId());
					int action = event.getAction();
					int[] buttons = this.gamepad.buttons;
					// Down sets the bit and up clears it: with up held (1), A down gives 4097 and
					// A up returns 1. Any other action goes to the framework without pushing
					// state.
					if (action == KeyEvent.ACTION_DOWN) {
						buttons[slot] = button | buttons[slot];
					} else if (action == KeyEvent.ACTION_UP) {
						buttons[slot] = ~button & buttons[slot];
					} else {
						return super.dispatchKeyEvent(event);
					}
					this.gamepad.pushPadState(slot);
					// a pad press hides the touch controls until the screen is touched again
					if (event.getAction() == KeyEvent.ACTION_DOWN && !this.overlayHidden && this.prefs.isTouchControls() && !this.overlay.getEditing()) {
						this.overlayHidden = true;
						this.overlay.reset();
						this.overlay.setVisibility(View.GONE);
					}
					// A mapped pad key is consumed, so the framework never sees it.
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Only a touchscreen press counts. The overlay comes back only if touch controls are still
		// enabled, and the event still reaches the framework.
		if (this.overlayHidden && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
			this.overlayHidden = false;
			if (this.prefs.isTouchControls()) {
				this.overlay.setVisibility(View.VISIBLE);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final boolean onGenericMotionEvent(MotionEvent event) {
		// Same gating as dispatchKeyEvent, but limited to joystick-source ACTION_MOVE events.
		if (this.running && !this.overlay.getEditing() && this.gamepad.enabled && !MacroRecorder.playing
				&& (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && event.getAction() == MotionEvent.ACTION_MOVE) {
			GamepadManager gamepad = this.gamepad;
			int slot = gamepad.slotFor(event.getDeviceId());
			float leftX = GamepadManager.axisValue(event, MotionEvent.AXIS_X);
			float leftY = GamepadManager.axisValue(event, MotionEvent.AXIS_Y);
			InputDevice xDevice = event.getDevice();
			// The right stick is read from Z and RZ when the device reports a motion range for
			// those axes, and from RX and RY otherwise.
			float rightX = (xDevice != null ? xDevice.getMotionRange(MotionEvent.AXIS_Z, event.getSource()) : null) != null
					? GamepadManager.axisValue(event, MotionEvent.AXIS_Z) : GamepadManager.axisValue(event, MotionEvent.AXIS_RX);
			InputDevice yDevice = event.getDevice();
			float rightY = (yDevice != null ? yDevice.getMotionRange(MotionEvent.AXIS_RZ, event.getSource()) : null) != null
					? GamepadManager.axisValue(event, MotionEvent.AXIS_RZ) : GamepadManager.axisValue(event, MotionEvent.AXIS_RY);
			float[] stick = gamepad.axes[slot];
			stick[0] = leftX;
			// Y values are negated, so pushing a stick up, which Android reports as negative, is
			// stored as positive.
			stick[1] = -leftY;
			stick[2] = rightX;
			stick[3] = -rightY;
			float leftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
			// !(x > 0) also catches NaN. A zero left trigger falls back to the brake axis, and a
			// zero right trigger falls back to gas.
			if (!(leftTrigger > 0.0f)) {
				leftTrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
			}
			float rightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
			if (!(rightTrigger > 0.0f)) {
				rightTrigger = event.getAxisValue(MotionEvent.AXIS_GAS);
			}
			// Clamped to 0..1 and scaled to 0..255 with truncation, so 0.5 gives 127.
			gamepad.triggers[slot][0] = (int) (RangesKt.coerceIn(leftTrigger, 0.0f, 1.0f) * 255.0f);
			gamepad.triggers[slot][1] = (int) (RangesKt.coerceIn(rightTrigger, 0.0f, 1.0f) * 255.0f);
			// the hat axes drive the d-pad bits
			float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
			float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
			int[] buttons = gamepad.buttons;
			// The low four d-pad bits are cleared and rebuilt from the hat with a 0.5 dead zone:
			// hatX -1 and hatY 0.8 give left 4 plus down 2, so 6. D-pad bits set by key presses
			// are overwritten here.
			int bits = buttons[slot] & ~0xf;
			if (hatX < -0.5f) {
				bits |= 4;
			}
			if (hatX > 0.5f) {
				bits |= 8;
			}
			if (hatY < -0.5f) {
				bits |= 1;
			}
			buttons[slot] = hatY > 0.5f ? bits | 2 : bits;
			gamepad.pushPadState(slot);
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.prefs = new SettingsStore(this);
		IntentFilter filter = new IntentFilter("com.teltevo.recomp.MACRO");
		// Only senders holding DUMP (adb shell, not installed apps) reach the remote control.
		registerReceiver(this.macroReceiver, filter, "android.permission.DUMP", null, Context.RECEIVER_EXPORTED);
		// The boot trail records start-up steps; it is cleared only after nativeStart succeeds.
		CrashLog.appendBootTrail(this, "game: starting");
		NativeBridge bridge = NativeBridge.INSTANCE;
		// If the engine library fails to load, an error dialog is shown and no views are built.
		// running stays false, so later lifecycle methods skip their engine work.
		if (!bridge.load()) {
			String loadError = bridge.loadError();
			String message = getString(R.string.engine_load_failed, loadError == null ? "?" : loadError);
			showError(message);
			return;
		}
		// Views stack in add order inside the black root: surface, touch overlay, HUD, then the
		// menu, capture and macro buttons on top.
		FrameLayout frameLayout = new FrameLayout(this);
		this.root = frameLayout;
		frameLayout.setBackgroundColor(Color.BLACK);
		SurfaceView surfaceView = new SurfaceView(this);
		this.surfaceView = surfaceView;
		surfaceView.getHolder().addCallback(new GameSurfaceCallback(this));
		this.root.addView(this.surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ControllerLayoutView controllerLayoutView = new ControllerLayoutView(this);
		this.overlay = controllerLayoutView;
		// The saved control layout is loaded, and the overlay is hidden when touch controls are
		// off.
		controllerLayoutView.setLayout(AppUtils.loadControlLayout(this));
		this.overlay.setVisibility(this.prefs.isTouchControls() ? 0 : 8);
		this.overlay.setOnLayoutEdited(new ActionFactory(this, 1));
		this.overlay.setOnSelectionChanged(new SettingsDialogHandler(this, 0));
		this.root.addView(this.overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout hud = new FrameLayout(this);
		this.hudContainer = hud;
		// HUD level 0 hides the whole HUD.
		hud.setVisibility(this.prefs.getHudLevel() != 0 ? 0 : 8);
		this.overlay.setPlayStation(this.prefs.isButtonStylePlaystation());
		TextView textView = new TextView(this);
		this.statsText = textView;
		textView.setTextColor(Color.argb(245, 224, 242, 254));
		this.statsText.setTextSize(10.0f);
		this.statsText.setTypeface(Typeface.MONOSPACE);
		this.statsText.setPadding(dp(10), dp(4), dp(10), dp(4));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.argb(215, 15, 23, 42));
		bg.setCornerRadius(dp(10));
		bg.setStroke(dp(1), Color.argb(80, 56, 189, 248));
		this.statsText.setBackground(bg);
		// The compact stats line and the expanded card share the container; the card starts GONE,
		// and taps on either go to HudClickListener.
		this.statsText.setOnClickListener(new HudClickListener(this, 0));
		this.hudContainer.addView(this.statsText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable cardBg = new GradientDrawable();
		cardBg.setColor(Color.argb(235, 15, 23, 42));
		cardBg.setCornerRadius(dp(12));
		cardBg.setStroke(dp(1), Color.argb(120, 56, 189, 248));
		linearLayout.setBackground(cardBg);
		linearLayout.setPadding(dp(14), dp(10), dp(14), dp(10));
		linearLayout.setVisibility(View.GONE);
		linearLayout.setOnClickListener(new HudClickListener(this, 1));
		this.hudExpandedCard = linearLayout;
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("PES 2017 ANDROID · PERFORMANCE");
		title.setTextColor(Color.argb(255, 56, 189, 248));
		title.setTextSize(11.0f);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		TextView collapse = new TextView(this);
		collapse.setText("  [▲ Close]");
		collapse.setTextColor(Color.argb(200, 148, 163, 184));
		collapse.setTextSize(10.0f);
		collapse.setTypeface(Typeface.MONOSPACE);
		collapse.setOnClickListener(new HudClickListener(this, 2));
		TextView cmd = new TextView(this);
		cmd.setText(" [⚡ CMD]");
		cmd.setTextColor(Color.argb(230, 245, 158, 11));
		cmd.setTextSize(10.0f);
		cmd.setTypeface(Typeface.MONOSPACE);
		cmd.setOnClickListener(new HudClickListener(this, 3));
		row.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
		row.addView(cmd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		row.addView(collapse, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.hudExpandedCard.addView(row);
		TextView detail = new TextView(this);
		detail.setTextColor(Color.argb(240, 226, 232, 240));
		detail.setTextSize(9.5f);
		detail.setTypeface(Typeface.MONOSPACE);
		detail.setPadding(0, dp(6), 0, 0);
		this.hudDetailText = detail;
		this.hudExpandedCard.addView(detail);
		// The expanded card has a fixed width of 320 dp.
		this.hudContainer.addView(this.hudExpandedCard, new FrameLayout.LayoutParams(dp(320), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		FrameLayout.LayoutParams hudParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
		hudParams.topMargin = dp(6);
		hudParams.setMarginStart(dp(8));
		this.root.addView(this.hudContainer, hudParams);
		ImageButton menu = new ImageButton(this);
		menu.setImageResource(R.drawable.ic_game_menu);
		menu.setBackgroundColor(Color.argb(140, 60, 60, 60));
		menu.setScaleType(ImageView.ScaleType.CENTER);
		menu.setAlpha(0.55f);
		menu.setContentDescription(getString(R.string.menu_button_description));
		menu.setOnClickListener(new HudClickListener(this, 4));
		this.menuButton = menu;
		// Top-right buttons are placed by end margin: menu at 6 dp, capture at 50 dp, macro at 130
		// dp.
		FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(dp(38), dp(34), Gravity.TOP | Gravity.END);
		menuParams.topMargin = dp(6);
		menuParams.setMarginEnd(dp(6));
		this.root.addView(menu, menuParams);
		Button capture = createButton("CAPTURE", new ActionFactory(this, 2));
		this.captureButton = capture;
		FrameLayout.LayoutParams captureParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
		captureParams.topMargin = dp(6);
		captureParams.setMarginEnd(dp(50));
		this.root.addView(capture, captureParams);
		Button macro = createButton("REC MACRO", new ActionFactory(this, 3));
		this.macroButton = macro;
		FrameLayout.LayoutParams macroParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
		macroParams.topMargin = dp(6);
		macroParams.setMarginEnd(dp(130));
		this.root.addView(macro, macroParams);
		// updateButtons reads captureButton and macroButton, so it runs only after both exist.
		updateButtons();
		setContentView(this.root);
		// The frame-rate hints walk the decor view, so they run after setContentView has attached
		// the tree.
		applyFrameRateHints();
		applyImmersive();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		File externalFilesDir = getExternalFilesDir(null);
		// A file named no_sustained in the external files folder turns sustained performance mode
		// off; otherwise the mode is on.
		boolean noSustained = externalFilesDir != null && new File(externalFilesDir, "no_sustained").isFile();
		getWindow().setSustainedPerformanceMode(!noSustained);
		CrashLog.appendBootTrail(this, "game: sustained performance mode ".concat(noSustained ? "off" : "on"));
		if (Build.VERSION.SDK_INT >= 29) {
			Object service = getSystemService("power");
			PowerManager powerManager = service instanceof PowerManager ? (PowerManager) service : null;
			if (powerManager != null) {
				// The current thermal status is sent to the engine before the listener is added.
				// If either call throws, thermalListener is reset so onDestroy does not try to
				// remove it.
				ThermalStatusListener listener = new ThermalStatusListener();
				this.thermalListener = listener;
				try {
					bridge.nativeSetThermalStatus(powerManager.getCurrentThermalStatus());
					powerManager.addThermalStatusListener(listener);
				} catch (Throwable th) {
					this.thermalListener = null;
				}
			}
		}
		// pin the display to a 60 Hz mode when a frame rate lock or frame generation is wanted
		if (this.prefs.isPrefer60Hz() || this.prefs.isFrameGenerationExperimental()) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.preferredRefreshRate = 60.0f;
			Display display = Build.VERSION.SDK_INT >= 30 ? getDisplay() : getWindowManager().getDefaultDisplay();
			if (display != null) {
				// The first supported mode within 1 Hz of 60 wins, so 59.94 qualifies and 90 does
				// not; without such a mode only preferredRefreshRate is set.
				Display.Mode[] supportedModes = display.getSupportedModes();
				Display.Mode mode = null;
				for (Display.Mode availableMode : supportedModes) {
					if (Math.abs(availableMode.getRefreshRate() - 60.0f) < 1.0f) {
						mode = availableMode;
						break;
					}
				}
				if (mode != null) {
					attrs.preferredDisplayModeId = mode.getModeId();
				}
			}
			getWindow().setAttributes(attrs);
		}
		if (Build.VERSION.SDK_INT >= 31) {
			// API 31 and up get the default vibrator from VibratorManager, and older versions use
			// the vibrator service. vibrator stays null when neither exists, and onRumble then
			// does nothing.
			Object vibratorService = getSystemService("vibrator_manager");
			VibratorManager vibratorManager = vibratorService instanceof VibratorManager ? (VibratorManager) vibratorService : null;
			this.vibrator = vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
		} else {
			Object vibratorService = getSystemService("vibrator");
			this.vibrator = vibratorService instanceof Vibrator ? (Vibrator) vibratorService : null;
		}
		bridge.setListener(this);
		String filesPath = getFilesDir().getAbsolutePath();
		// Data falls back to internal files when external storage is unavailable.
		File dataDir = getExternalFilesDir(null);
		if (dataDir == null) {
			dataDir = getFilesDir();
		}
		String dataPath = dataDir.getAbsolutePath();
		String cachePath = getCacheDir().getAbsolutePath();
		String libraryDir = getApplicationInfo().nativeLibraryDir;
		// Most flags send "1" or ""; NO_MSAA sends "0" or "1", and HINT sends "0" only when the
		// performance hint is off.
		bridge.nativeInit(filesPath, dataPath, cachePath, libraryDir, this);
		bridge.nativeSetOption("PES17_FULLSCREEN", "1");
		bridge.nativeSetOption("PES17_NO_AUDIO", this.prefs.prefs.getBoolean("audio", true) ? "" : "1");
		bridge.nativeSetOption("PES17_NO_MSAA", this.prefs.prefs.getBoolean("multisampling", true) ? "0" : "1");
		// Render scale is sent only for 1, 2 or 3; any other value leaves the engine default.
		int renderScale = this.prefs.getRenderScale();
		if (1 <= renderScale && renderScale < 4) {
			bridge.nativeSetOption("PES17_SCALE", String.valueOf(this.prefs.getRenderScale()));
		}
		bridge.nativeSetOption("PES17_STUTTERS", "1");
		bridge.nativeSetOption("PES17_BLACK_GUARD", this.prefs.prefs.getBoolean("blackGuard", false) ? "1" : "");
		// Arena size is sent only when positive.
		bridge.nativeSetOption("PES17_ARENA_MB", this.prefs.prefs.getInt("arenaMB", 0) > 0 ? String.valueOf(this.prefs.prefs.getInt("arenaMB", 0)) : "");
		bridge.nativeSetOption("PES17_FORCE_LEGACY_RENDERING", this.prefs.prefs.getBoolean("expLegacy", false) ? "1" : "");
		bridge.nativeSetOption("PES17_NO_DISPLAY_TABLE", this.prefs.prefs.getBoolean("expNoTable", false) ? "1" : "");
		bridge.nativeSetOption("PES17_FORCE_BC_HW", this.prefs.prefs.getBoolean("expBcHw", false) ? "1" : "");
		bridge.nativeSetOption("PES17_DYNAMIC_DEPTH_STATE", this.prefs.prefs.getBoolean("expDynamicDepth", false) ? "1" : "");
		// Formatting uses Locale.US so the decimal separator is a dot on every device locale;
		// scene scale 85 becomes "0.8500".
		bridge.nativeSetOption("PES17_SCENE_SCALE", String.format(Locale.US, "%.4f", Arrays.copyOf(new Object[]{Double.valueOf(this.prefs.getSceneScale() / 100.0d)}, 1)));
		// Ball scale is clamped to 100..300 percent: the default 150 gives "1.50", and 500 gives
		// "3.00".
		bridge.nativeSetOption("PES17_BALL_SCALE", String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(RangesKt.coerceIn(this.prefs.prefs.getInt("ballScale", 150), 100, 300) / 100.0d)}, 1)));
		bridge.nativeSetOption("PES17_HEAT_SCALE", this.prefs.isHeatScale() ? "1" : "");
		// When loadScale was never saved, the dynamicScale value is used instead.
		bridge.nativeSetOption("PES17_LOAD_SCALE", this.prefs.prefs.getBoolean("loadScale", this.prefs.prefs.getBoolean("dynamicScale", false)) ? "1" : "");
		bridge.nativeSetOption("PES17_HINT", this.prefs.prefs.getBoolean("perfHint", true) ? "" : "0");
		bridge.nativeSetOption("PES17_NO_CROWD", this.prefs.prefs.getBoolean("crowd", true) ? "" : "1");
		bridge.nativeSetOption("PES17_UPSCALER", this.prefs.prefs.getBoolean("fsr", false) ? "fsr" : "");
		bridge.nativeSetOption("PES17_FSR_SHARPNESS", String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(this.prefs.getFsrSharpness())}, 1)));
		// an "fps_limit" file in the external files folder overrides the configured limit
		String override;
		try {
			// A missing folder or file, or any read failure, leaves override null. The text is
			// trimmed, so a file holding "50" and a newline gives "50".
			File dir = getExternalFilesDir(null);
			if (dir != null) {
				File limitFile = new File(dir, "fps_limit");
				if (!limitFile.isFile()) {
					limitFile = null;
				}
				override = limitFile != null ? StringsKt.trim(FilesKt.readText(limitFile, Charsets.UTF_8)).toString() : null;
			} else {
				override = null;
			}
		} catch (Exception e) {
			override = null;
		}
		bridge.nativeSetOption("PES17_FRAMEGEN", this.prefs.isFrameGenerationExperimental() ? "1" : "");
		String fpsLimit;
		// Frame generation forces 30. Otherwise a limit under 60 is sent as it is, and 60 or more
		// sends "". A non-empty override wins over both, so a limit of 45 with a file holding 50
		// sends 50.
		if (this.prefs.isFrameGenerationExperimental()) {
			fpsLimit = "30";
		} else if (this.prefs.getFpsLimit() < 60) {
			fpsLimit = String.valueOf(this.prefs.getFpsLimit());
		} else {
			fpsLimit = "";
		}
		if (override != null && override.length() > 0) {
			fpsLimit = override;
		}
		bridge.nativeSetOption("PES17_FPS_LIMIT", fpsLimit);
		String aspect;
		// Widescreen sends the ratio of the long to the short side of the largest window, so
		// 2400x1080 gives "2.2222"; a zero short side gives "1.7778".
		if (this.prefs.prefs.getBoolean("widescreen", true)) {
			Pair size;
			if (Build.VERSION.SDK_INT >= 30) {
				Rect bounds = getWindowManager().getMaximumWindowMetrics().getBounds();
				size = new Pair(bounds.width(), bounds.height());
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				size = new Pair(metrics.widthPixels, metrics.heightPixels);
			}
			int width = ((Number) size.getFirst()).intValue();
			int height = ((Number) size.getSecond()).intValue();
			float longSide = Math.max(width, height);
			float shortSide = Math.min(width, height);
			aspect = String.format(Locale.US, "%.4f", Arrays.copyOf(new Object[]{Float.valueOf(shortSide > 0.0f ? longSide / shortSide : 1.7777778f)}, 1));
		} else {
			aspect = "";
		}
		bridge.nativeSetOption("PES17_ASPECT", aspect);
		bridge.nativeSetOption("PES17_NO_SHADOW", this.prefs.prefs.getBoolean("lowMemory", false) ? "1" : "");
		bridge.nativeSetOption("PES17_SHADER_PREWARM_ALL", this.prefs.prefs.getBoolean("prewarmAllShaders", false) ? "1" : "");
		// The texture budget is sent only when positive.
		bridge.nativeSetOption("PES17_TEXTURE_BUDGET_MB", this.prefs.getTextureBudgetMB() > 0 ? String.valueOf(this.prefs.getTextureBudgetMB()) : "");
		File shaderDir = getExternalFilesDir(null);
		// The shader cache lives in external files when that folder is available, and in internal
		// files otherwise.
		File shaderCache = shaderDir != null ? new File(shaderDir, "shader_cache.bin") : new File(getFilesDir(), "shader_cache.bin");
		// With no cache file yet, a non-empty shader_cache.bin in internal files is copied there.
		// An existing file goes through seedShaderCache, which replaces it only with a bundled one
		// of the same magic and version that has more pipelines.
		if (!shaderCache.exists()) {
			File bundled = new File(getFilesDir(), "shader_cache.bin");
			File shadersDir = new File(getFilesDir(), "shaders");
			if (bundled.exists() && bundled.length() > 0) {
				FilesKt.copyTo(bundled, shaderCache, true, 8192);
			} else if (shadersDir.exists() && shadersDir.length() > 0) {
				FilesKt.copyTo(shadersDir, shaderCache, true, 8192);
			} else {
				seedShaderCache(shaderCache);
			}
		} else {
			seedShaderCache(shaderCache);
		}
		bridge.nativeSetOption("PES17_PIPELINE_CACHE", getFilesDir().getAbsolutePath() + "/pipeline.cache");
		String shaderCachePath = shaderCache.getAbsolutePath();
		bridge.nativeSetOption("PES17_SHADER_CACHE", shaderCachePath);
		bridge.nativeSetOption("PES17_TEXTURE_STORE", getFilesDir().getAbsolutePath() + "/texture_store.bin");
		float lookX = this.prefs.prefs.getFloat("lookX", 1.0f);
		float lookY = this.prefs.prefs.getFloat("lookY", 1.0f);
		float smoothing = this.prefs.prefs.getFloat("lookSmoothing", 0.35f);
		boolean invert = this.prefs.prefs.getBoolean("lookInvert", false);
		// Per-axis look sensitivity, smoothing, invert and saturation are sent together, with
		// defaults 1, 1, 0.35, false and 1.
		bridge.nativeLookSettings(lookX, lookY, smoothing, invert, this.prefs.prefs.getFloat("lookSaturation", 1.0f));
		bridge.nativePadEnabled(this.prefs.isGamepadEnabled());
		String driverDir = this.prefs.getDriverDirectory();
		String library = this.prefs.prefs.getString("driverLibrary", "");
		if (library == null) {
			library = "";
		}
		String driverLibrary = library;
		// A custom driver is selected only when both the folder and the library name are set;
		// otherwise empty strings are sent.
		if (driverDir.length() > 0 && driverLibrary.length() > 0) {
			bridge.nativeSelectDriver(driverDir, driverLibrary);
		} else {
			bridge.nativeSelectDriver("", "");
		}
		// Registered before the game checks below, so it is in place even when start-up stops at
		// an error.
		getOnBackPressedDispatcher().addCallback(this, new BackCallbackRegistry(this, 1));
		String iniPath = this.prefs.getGameDirectory();
		// An empty game folder, or one the engine does not find installed, stops start-up with an
		// error.
		if (iniPath.length() == 0 || !bridge.nativeGameInstalled(iniPath)) {
			String message = getString(R.string.engine_no_game);
			showError(message);
			return;
		}
		CrashLog.appendBootTrail(this, "game: handing over to the runtime");
		// On a failed start the engine's status text is shown, or a generic message when that text
		// is empty.
		if (!bridge.nativeStart(iniPath)) {
			String status = bridge.nativeStatus();
			if (status.length() == 0) {
				status = getString(R.string.engine_start_failed);
			}
			showError(status);
			return;
		}
		// From here on running is true; a foreground GameService is started and the boot trail is
		// cleared.
		this.running = true;
		startForegroundService(new Intent(this, GameService.class));
		CrashLog.clearBootTrail(this);
		// Mode 1 needs both padAsPlayer2 and developer tools; onResume repeats these three steps
		// so that settings changed while away take effect.
		this.gamepad.setMode((this.prefs.prefs.getBoolean("padAsPlayer2", false) && this.prefs.isDeveloperToolsEnabled()) ? 1 : 0);
		this.gamepad.setEnabled(this.prefs.isGamepadEnabled());
		this.gamepad.refreshConnectedPads();
		this.hwMonitorActive = true;
		Thread thread = new Thread(new GameActivityTask(this, 0));
		// A daemon thread cannot keep the JVM alive; onDestroy clears hwMonitorActive and
		// interrupts it.
		thread.setDaemon(true);
		thread.setName("pes17-hw-monitor");
		thread.start();
		this.hwMonitor = thread;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Immersive mode and the battery saver warning apply even when the game never started.
		applyImmersive();
		Object service = getSystemService("power");
		PowerManager powerManager = service instanceof PowerManager ? (PowerManager) service : null;
		if (powerManager != null && powerManager.isPowerSaveMode()) {
			Toast.makeText(this, "Battery Saver is on: the game runs slower and less smoothly. Turn it off for 60 fps.", Toast.LENGTH_LONG).show();
		}
		if (!this.running) {
			return;
		}
		NativeBridge bridge = NativeBridge.INSTANCE;
		// Unpauses the engine and reports active gameplay; the display listener is registered here
		// and removed in onPause.
		bridge.nativeSetPaused(false);
		reportGameState(true);
		Object displayService = getSystemService("display");
		DisplayManager displayManager = displayService instanceof DisplayManager ? (DisplayManager) displayService : null;
		if (displayManager != null) {
			displayManager.registerDisplayListener(this.refreshListener, this.mainHandler);
		}
		this.refreshRequests = 0;
		applyFrameRate();
		applyFrameRateHints();
		bridge.nativeRestoreMemory();
		this.gamepad.setMode((this.prefs.prefs.getBoolean("padAsPlayer2", false) && this.prefs.isDeveloperToolsEnabled()) ? 1 : 0);
		this.gamepad.setEnabled(this.prefs.isGamepadEnabled());
		this.gamepad.refreshConnectedPads();
		// The layout is reloaded from storage only when not editing, so unsaved edits survive a
		// resume.
		if (!this.overlay.getEditing()) {
			this.overlay.setLayout(AppUtils.loadControlLayout(this));
		}
		this.overlay.setPlayStation(this.prefs.isButtonStylePlaystation());
		this.hudContainer.setVisibility(this.prefs.getHudLevel() == 0 ? 8 : 0);
		updateButtons();
		// onPause removes this post, so a resume after a pause never stacks two HUD tickers.
		this.mainHandler.post(this.hudTicker);
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (!this.running) {
			return;
		}
		// Pause order: engine paused, gameplay state reported as none, display listener removed,
		// touches reset, HUD stopped, layout saved.
		NativeBridge.INSTANCE.nativeSetPaused(true);
		reportGameState(false);
		Object service = getSystemService("display");
		DisplayManager displayManager = service instanceof DisplayManager ? (DisplayManager) service : null;
		if (displayManager != null) {
			displayManager.unregisterDisplayListener(this.refreshListener);
		}
		this.overlay.reset();
		this.mainHandler.removeCallbacks(this.hudTicker);
		this.overlay.getLayout().save(this);
	}

	@Override
	public final void onDestroy() {
		ThermalStatusListener thermalStatusListener;
		// The thermal listener is removed only if onCreate registered it.
		if (Build.VERSION.SDK_INT >= 29 && (thermalStatusListener = this.thermalListener) != null) {
			Object service = getSystemService("power");
			PowerManager powerManager = service instanceof PowerManager ? (PowerManager) service : null;
			if (powerManager != null) {
				powerManager.removeThermalStatusListener(thermalStatusListener);
			}
			this.thermalListener = null;
		}
		try {
			// unregisterReceiver throws when the receiver is not registered, and that exception is
			// ignored.
			unregisterReceiver(this.macroReceiver);
		} catch (Throwable th) {
		}
		// Macro playback is stopped through its static flag, and its thread is interrupted.
		MacroRecorder.playing = false;
		Thread thread = MacroRecorder.playbackThread;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
		// The monitor is stopped by flag and interrupt, and every pending message on the main
		// handler is dropped, including the HUD ticker and any delayed exit task.
		this.hwMonitorActive = false;
		Thread monitor = this.hwMonitor;
		if (monitor != null) {
			monitor.interrupt();
		}
		this.hwMonitor = null;
		this.mainHandler.removeCallbacksAndMessages(null);
		NativeBridge bridge = NativeBridge.INSTANCE;
		bridge.setListener(null);
		// Only a real finish of a running game stops the service and the engine and kills the
		// process; a recreation for a configuration change skips this.
		if (this.running && !isChangingConfigurations()) {
			stopService(new Intent(this, GameService.class));
			bridge.nativeRequestStop();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyImmersive();
	}

	@Override
	public final void onRumble(int pad, int low, int high) {
		// Only pad 0 vibrates, and only with the vibration setting on. Strength is the stronger
		// motor, so low 40 and high 200 give 200, and a repeat of 200 is dropped.
		if (this.prefs.prefs.getBoolean("vibration", true) && pad == 0) {
			int strength = Math.max(low, high);
			if (strength == this.lastRumble) {
				return;
			}
			// lastRumble is updated even when there is no vibrator.
			this.lastRumble = strength;
			Vibrator vibrator = this.vibrator;
			if (vibrator == null) {
				return;
			}
			// The vibration runs on the main looper.
			this.mainHandler.post(new VibrationRunnable(strength, vibrator));
		}
	}

	@Override
	public final void onKeyboard(String title, String initial, String hint, int limit) {
		runOnUiThread(new MacroRunnable(this, title, hint, initial, limit));
	}

	@Override
	public final void onStatus(String message) {
		// The status message is handled on the main looper.
		this.mainHandler.post(new StatusNotifier(this, message, 0));
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			applyImmersive();
		}
	}

	public final void applyImmersive() {
		// Content draws behind the system bars; the bars are hidden and come back only briefly
		// after a swipe.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		Window window = getWindow();
		View decorView = getWindow().getDecorView();
		View target = decorView;
		int sdk = Build.VERSION.SDK_INT;
		WindowInsetsControllerCompat insets;
		if (sdk >= 35) {
			insets = new WindowInsetsControllerCompat(window, target);
		} else if (sdk >= 30) {
			insets = new WindowInsetsControllerCompat(window, target);
		} else {
			insets = new WindowInsetsControllerCompat(window, target);
		}
		insets.hide(WindowInsetsCompat.Type.systemBars());
		insets.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; the attributes are written only when
			// that mode is not already set, which avoids an extra window update on each call.
			if (attrs.layoutInDisplayCutoutMode != 1) {
				attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(attrs);
			}
		}
	}

	@Override
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		NativeBridge bridge = NativeBridge.INSTANCE;
		// Level 10 is TRIM_MEMORY_RUNNING_LOW. Lower levels and an unloaded engine are ignored, so
		// RUNNING_MODERATE (5) does nothing.
		if (bridge.isLoaded() && level >= 10) {
			bridge.nativeTrimMemory(level);
		}
	}
}
