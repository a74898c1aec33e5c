/*
 * Adapts one of three activities' lists for a list view, chosen by variant: 0 shows backup
 * captures, 1 shows drivers behind a leading system entry, and any other value shows a file
 * browser's entries. Each row is a vertical LinearLayout holding a title and a subtitle TextView
 * with ids text1 and text2. A row is built once and reused when convertView is already a
 * LinearLayout. The owner must be the activity type that matches variant, or the casts throw
 * ClassCastException. Counts and items are read from the activity's list on every call, so the
 * adapter reflects whatever that list holds at that moment.
 */
package app.ui;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevo.recomp.CapturesActivity;
import com.teltevo.recomp.DriverActivity;
import com.teltevo.recomp.FileBrowserActivity;
import com.teltevo.recomp.NativeBridge;
import com.teltevo.recomp.R;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.math.MathKt;

import java.io.File;

public final class ListAdapter extends BaseAdapter {
    public final int variant;
    /**
     * Cast to CapturesActivity, DriverActivity or FileBrowserActivity, according to variant.
     */
    public final AppCompatActivity owner;

    public ListAdapter(AppCompatActivity owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        switch (this.variant) {
            case 0:
                return ((CapturesActivity) this.owner).captures.size();
            case 1:
                // One extra row for the system entry at position 0, so positions 1 to n map to
                // drivers 0 to n-1.
                return ((DriverActivity) this.owner).drivers.size() + 1;
            default:
                return ((FileBrowserActivity) this.owner).entries.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.variant) {
            case 0:
                return ((CapturesActivity) this.owner).captures.get(position);
            case 1:
                DriverActivity driverActivity = (DriverActivity) this.owner;
                // The item at position 0 is the String "system", while the other items are
                // DriverInfo objects.
                return position == 0 ? "system" : driverActivity.drivers.get(position - 1);
            default:
                return ((FileBrowserActivity) this.owner).entries.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (this.variant) {
            case 0:
                return position;
            case 1:
                return position;
            default:
                return position;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout;
        switch (this.variant) {
            case 0:
                // Any LinearLayout passed back is taken to be a row built here; its text1 and
                // text2 children are looked up without null checks.
                if (convertView instanceof LinearLayout) {
                    linearLayout = (LinearLayout) convertView;
                } else {
                    linearLayout = null;
                }
                CapturesActivity capturesActivity = (CapturesActivity) this.owner;
                if (linearLayout == null) {
                    linearLayout = new LinearLayout(capturesActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // 12 dp of padding converted to pixels; for example, density 2.0 gives 24 px.
                    int padding = MathKt.roundToInt(12 * linearLayout.getResources().getDisplayMetrics().density);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    TextView title = new TextView(capturesActivity);
                    title.setId(android.R.id.text1);
                    title.setTextSize(15.0f);
                    linearLayout.addView(title);
                    TextView subtitle = new TextView(capturesActivity);
                    subtitle.setId(android.R.id.text2);
                    subtitle.setTextSize(11.0f);
                    linearLayout.addView(subtitle);
                }
                BackupEntry backupEntry = capturesActivity.captures.get(position);
                TextView nameView = (TextView) linearLayout.findViewById(android.R.id.text1);
                String name = backupEntry.file.getName();
                // The title is the capture file's name; the subtitle fills src_snap_meta with the
                // formatted total size and the file count.
                nameView.setText(name);
                ((TextView) linearLayout.findViewById(android.R.id.text2)).setText(capturesActivity.getString(R.string.src_snap_meta, new Object[]{AppUtils.formatSize(backupEntry.totalBytes), backupEntry.fileCount}));
                return linearLayout;
            case 1:
                if (convertView instanceof LinearLayout) {
                    linearLayout = (LinearLayout) convertView;
                } else {
                    linearLayout = null;
                }
                DriverActivity driverActivity = (DriverActivity) this.owner;
                if (linearLayout == null) {
                    linearLayout = new LinearLayout(driverActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    int padding = MathKt.roundToInt(12 * linearLayout.getResources().getDisplayMetrics().density);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    TextView title = new TextView(driverActivity);
                    title.setId(android.R.id.text1);
                    title.setTextSize(15.0f);
                    linearLayout.addView(title);
                    TextView subtitle = new TextView(driverActivity);
                    subtitle.setId(android.R.id.text2);
                    subtitle.setTextSize(11.0f);
                    linearLayout.addView(subtitle);
                }
                TextView driverNameView = (TextView) linearLayout.findViewById(android.R.id.text1);
                TextView driverInfoView = (TextView) linearLayout.findViewById(android.R.id.text2);
                SettingsStore settingsStore = driverActivity.prefs;
                // An empty setting marks the system entry as selected; otherwise the setting is
                // compared with each driver's directory path.
                CharSequence driverDirectory = settingsStore.getDriverDirectory();
                // The selected entry is shown fully opaque, the others dimmed.
                float alpha = 0.6f;
                if (position == 0) {
                    driverNameView.setText(driverActivity.getString(R.string.drivers_system));
                    NativeBridge nativeBridge = NativeBridge.INSTANCE;
                    String systemDescription = "";
                    // The description is requested only when the native library reports itself
                    // loaded, and any failure leaves it empty.
                    if (nativeBridge.isLoaded()) {
                        try {
                            systemDescription = nativeBridge.nativeDriverDescription();
                        } catch (Throwable unused) {
                        }
                    }
                    driverInfoView.setText(systemDescription);
                    if (driverDirectory.length() == 0) {
                        alpha = 1.0f;
                    }
                    // Alpha is set on every bind because a reused row may still carry the alpha of
                    // another entry.
                    linearLayout.setAlpha(alpha);
                    return linearLayout;
                }
                DriverInfo driverInfo = driverActivity.drivers.get(position - 1);
                driverNameView.setText(driverInfo.name);
                // Version, vendor and author are joined on one line with " · ", skipping empty
                // ones, and the description follows on a new line. For example, version "v2", an
                // empty vendor, author "team" and description "desc" give "v2 · team", a line
                // break, then "desc".
                StringBuilder sb = new StringBuilder();
                String version = driverInfo.version;
                if (version.length() > 0) {
                    sb.append(version);
                }
                String vendor = driverInfo.vendor;
                if (vendor.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(" · ");
                    }
                    sb.append(vendor);
                }
                String author = driverInfo.author;
                if (author.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(" · ");
                    }
                    sb.append(author);
                }
                String description = driverInfo.description;
                if (description.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(description);
                }
                String sb2 = sb.toString();
                driverInfoView.setText(sb2);
                // The comparison is an exact string match against the absolute path, so the same
                // folder written another way does not match.
                if (driverDirectory.equals(driverInfo.directory.getAbsolutePath())) {
                    alpha = 1.0f;
                }
                linearLayout.setAlpha(alpha);
                return linearLayout;
            default:
                if (convertView instanceof LinearLayout) {
                    linearLayout = (LinearLayout) convertView;
                } else {
                    linearLayout = null;
                }
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) this.owner;
                if (linearLayout == null) {
                    linearLayout = new LinearLayout(fileBrowserActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // File browser rows use 10 dp of padding, compared with 12 dp in the other
                    // variants.
                    int padding = MathKt.roundToInt(10 * linearLayout.getResources().getDisplayMetrics().density);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    TextView title = new TextView(fileBrowserActivity);
                    title.setId(android.R.id.text1);
                    title.setTextSize(15.0f);
                    linearLayout.addView(title);
                    TextView subtitle = new TextView(fileBrowserActivity);
                    subtitle.setId(android.R.id.text2);
                    subtitle.setTextSize(11.0f);
                    linearLayout.addView(subtitle);
                }
                File file = fileBrowserActivity.entries.get(position);
                TextView fileNameView = (TextView) linearLayout.findViewById(android.R.id.text1);
                TextView fileInfoView = (TextView) linearLayout.findViewById(android.R.id.text2);
                // When showParent is set, row 0 is the parent-directory entry: it shows a fixed
                // label and the full path instead of a name and size.
                if (position == 0 && fileBrowserActivity.showParent) {
                    fileNameView.setText(R.string.files_parent);
                    fileInfoView.setText(file.getAbsolutePath());
                    return linearLayout;
                }
                fileNameView.setText(file.getName());
                String sizeText;
                // Folders get an empty subtitle. Setting it on every bind also clears size text
                // left over from a reused row.
                if (file.isDirectory()) {
                    sizeText = "";
                } else {
                    sizeText = Formatter.formatFileSize(fileBrowserActivity, file.length());
                }
                fileInfoView.setText(sizeText);
                return linearLayout;
        }
    }
}
