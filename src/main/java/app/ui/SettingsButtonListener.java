package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.CapturesActivity;
import com.teltevo.recomp.ControlsEditorActivity;
import com.teltevo.recomp.R;
import com.teltevo.recomp.SettingsActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Handles individual click actions of the settings screen: opening the controls
 * editor, going back, requesting all-files access, closing, exporting the saves,
 * restoring a save backup and opening the captures screen.
 *
 * <p>The specific action bound to a {@link View} is determined by the {@link #mode}
 * constant passed to the constructor.</p>
 */
public final class SettingsButtonListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    /**
     * @param mode selects the action performed on click
     */
    public SettingsButtonListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
      switch (mode) {
      case 0: activity.startActivity(new Intent(activity, ControlsEditorActivity.class));
              return;
      case 1: activity.getOnBackPressedDispatcher().onBackPressed(); // back
              return;
      // The package-specific all-files access screen exists only from API 30. Older versions get
      // null here and take the runtime permission path.
      case 2: final Intent intent = Build.VERSION.SDK_INT >= 30
                  ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                               Uri.parse("package:" + activity.getPackageName()))
                  : null;
              if (intent != null) {
                try {
                  activity.startActivity(intent);
                } catch (Throwable ignored) {try {
                  activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                } catch (Throwable alsoIgnored) {}}
              } else {
                // before API 30, request the storage permissions
                activity.requestPermissions(AppUtils.STORAGE_PERMISSIONS, 1);
              }
              return;
      case 3: activity.finish();
              return;
      case 4: // export
              // Locale.US keeps the digits ASCII on any device. The name is "pes2017-saves-"
              // followed by 8 date digits, a dash, 6 time digits and ".zip".
              final String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
              activity.backupLauncher.launch("pes2017-saves-" + timestamp + ".zip");
              return;
      // getExternalFilesDir returns null when shared storage is unavailable, and then the internal
      // files directory is used instead.
      case 5: File filesRoot = activity.getExternalFilesDir(null);
              if (filesRoot == null) filesRoot = activity.getFilesDir();
              final File backupsDir = new File(filesRoot, "save_backups");
              final ExtensionFilter filter = new ExtensionFilter(2);
              // listFiles returns null when the folder is missing or unreadable. That case becomes
              // an empty list, so only the pick-a-file item is offered.
              final File[] files = backupsDir.listFiles(filter);
              // Comparator mode 6 takes its default branch, which orders names in reverse.
              final List entries = files != null
                                           ? ArraysKt.sortedWith(files, new FileNameComparator(6))
                                           : CollectionsKt.emptyList();
              // Build display labels: picking a file first, then each backup
              // named without its "auto-" prefix and ".zip" suffix
              final List<CharSequence> items = new ArrayList<>(
                  CollectionsKt.listOf(activity.getString(R.string.restore_item_current)));

              for (final Object entry : entries) {
                // The prefix is stripped before the suffix; for example, auto-slot1.zip is shown
                // as slot1.
                final String name = StringsKt.removeSuffix(
                    StringsKt.removePrefix(((File) entry).getName(), "auto-"),
                    ".zip");
                items.add(activity.getString(R.string.restore_item_backup, name));
              }
              new AlertDialog.Builder(activity) {{
                setTitle(R.string.restore_title);
                // Item 0 picks a file, so the item at position p maps to entries index
                // p-1. The entries list is handed over together with the labels.
                setItems(items.toArray(new String[0]),
                    new ConfirmActionListener(activity, entries, 5));
                setNegativeButton(R.string.cancel, null);
                show();
            }};
              return;
      default: activity.startActivity(new Intent(activity, CapturesActivity.class));
      }
    }
}
