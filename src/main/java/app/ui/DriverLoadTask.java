/*
 * Runs one of two deferred jobs chosen by kind. Kind 0 is the automatic driver setup for a
 * MainActivity: it reads the GPU name, decides whether the device qualifies, and records
 * driverAutoTried in preferences when the attempt is settled. Any other kind builds and returns a
 * new SettingsStore for target. Kind 0 casts target to MainActivity and reads its prefs, so prefs
 * must be set before it runs.
 */
package app.ui;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.loader.PrefsUtil;
import com.teltevo.recomp.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred work for MainActivity: the automatic driver check, or creating the settings store.
 */

public final class DriverLoadTask implements Function0 {
	public final int kind;
	public final AppCompatActivity target;

	public DriverLoadTask(AppCompatActivity target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final Object invoke() {
		AppCompatActivity target = this.target;
		switch (this.kind) {
			case 0: {
				MainActivity activity = (MainActivity) target;
				String gpu = "";
				try {
					SettingsStore settings = activity.prefs;
					// A missing prefs throws here, but the catch swallows it and gpu stays empty.
					// The same condition later on propagates.
					if (settings == null) {
						Intrinsics.throwUninitializedPropertyAccessException("prefs");
						throw null;
					}
					gpu = AppUtils.detectDeviceTier(activity, settings).specs.gpu;
				} catch (Throwable ignored) {
				}
				DriverDownloader downloader = DriverDownloader.INSTANCE;
				int generation = downloader.adrenoGeneration(gpu);
				SharedPreferences preferences;
				// Only generations 6 through 8 go on. For example, 7 reaches the repository check,
				// while 5 or 9 just sets driverAutoTried.
				if (!(6 <= generation && generation < 9)) {
					SettingsStore settings = activity.prefs;
					if (settings == null) {
						Intrinsics.throwUninitializedPropertyAccessException("prefs");
						throw null;
					}
					preferences = settings.prefs;
					PrefsUtil.putBoolean(preferences, "driverAutoTried", true);
				} else {
					DriverRepository repository = new DriverRepository(activity, 0);
					if (!repository.listDrivers().isEmpty()) {
						SettingsStore settings = activity.prefs;
						if (settings == null) {
							Intrinsics.throwUninitializedPropertyAccessException("prefs");
							throw null;
						}
						preferences = settings.prefs;
						PrefsUtil.putBoolean(preferences, "driverAutoTried", true);
					} else if (downloader.downloadDriver(activity, gpu, repository, PresetTag.RECOMMENDED) instanceof DoneResult) {
						SettingsStore settings = activity.prefs;
						if (settings == null) {
							Intrinsics.throwUninitializedPropertyAccessException("prefs");
							throw null;
						}
						preferences = settings.prefs;
						PrefsUtil.putBoolean(preferences, "driverAutoTried", true);
					}
				}
				return Unit.INSTANCE;
			}
			default:
				return new SettingsStore(target);
		}
	}
}
