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

/**
 * One adapter serves three lists, picked by variant: 0 shows captures, 1 shows drivers and any
 * other value shows file entries. The owner must be the matching activity type, or the casts throw
 * ClassCastException.
 */
public final class ListAdapter extends BaseAdapter {
    public final int variant;
    public final AppCompatActivity owner;

    public ListAdapter(AppCompatActivity activityContext, int i) {
        this.variant = i;
        this.owner = activityContext;
    }

    @Override
    public final int getCount() {
        switch (this.variant) {
            case 0:
                return ((CapturesActivity) this.owner).captures.size();
            case 1:
                // Row 0 is the built-in system driver, so there is one more row than drivers. With
                // no drivers the list still shows that single row.
                return ((DriverActivity) this.owner).drivers.size() + 1;
            default:
                return ((FileBrowserActivity) this.owner).entries.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        switch (this.variant) {
            case 0:
                return ((CapturesActivity) this.owner).captures.get(i);
            case 1:
                DriverActivity driverActivity = (DriverActivity) this.owner;
                // Driver rows are shifted by one, so position 1 maps to drivers.get(0).
                return i == 0 ? "system" : driverActivity.drivers.get(i - 1);
            default:
                return ((FileBrowserActivity) this.owner).entries.get(i);
        }
    }

    @Override
    public final long getItemId(int i) {
        // Every variant uses the position as the id, so ids do not follow an item when the data
        // changes.
        switch (this.variant) {
            case 0:
                return i;
            case 1:
                return i;
            default:
                return i;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout linearLayout;
        switch (this.variant) {
            case 0:
                // A recycled view is reused only if it is a LinearLayout. Rows are bound later
                // through android.R.id.text1 and text2, so every row must keep those two ids.
                if (view instanceof LinearLayout) {
                    linearLayout = (LinearLayout) view;
                } else {
                    linearLayout = null;
                }
                CapturesActivity capturesActivity = (CapturesActivity) this.owner;
                if (linearLayout == null) {
                    linearLayout = new LinearLayout(capturesActivity);
                    linearLayout.setOrientation(1);
                    int dpToPx = MathKt.roundToInt(12 * linearLayout.getResources().getDisplayMetrics().density);
                    linearLayout.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
                    TextView textView = new TextView(capturesActivity);
                    textView.setId(android.R.id.text1);
                    textView.setTextSize(15.0f);
                    linearLayout.addView(textView);
                    TextView textView2 = new TextView(capturesActivity);
                    textView2.setId(android.R.id.text2);
                    textView2.setTextSize(11.0f);
                    linearLayout.addView(textView2);
                }
                Object[] objArr = new Object[2];
                BackupEntry backupEntry = (BackupEntry) capturesActivity.captures.get(i);
                TextView textView3 = (TextView) linearLayout.findViewById(android.R.id.text1);
                String name = backupEntry.file.getName();
                textView3.setText(name);
                ((TextView) linearLayout.findViewById(android.R.id.text2)).setText(capturesActivity.getString(R.string.src_snap_meta, new Object[]{AppUtils.formatSize(backupEntry.timestamp), backupEntry.index}));
                return linearLayout;
            case 1:
                if (view instanceof LinearLayout) {
                    linearLayout = (LinearLayout) view;
                } else {
                    linearLayout = null;
                }
                DriverActivity driverActivity = (DriverActivity) this.owner;
                if (linearLayout == null) {
                    linearLayout = new LinearLayout(driverActivity);
                    linearLayout.setOrientation(1);
                    int dpToPx2 = MathKt.roundToInt(12 * linearLayout.getResources().getDisplayMetrics().density);
                    linearLayout.setPadding(dpToPx2, dpToPx2, dpToPx2, dpToPx2);
                    TextView textView4 = new TextView(driverActivity);
                    textView4.setId(android.R.id.text1);
                    textView4.setTextSize(15.0f);
                    linearLayout.addView(textView4);
                    TextView textView5 = new TextView(driverActivity);
                    textView5.setId(android.R.id.text2);
                    textView5.setTextSize(11.0f);
                    linearLayout.addView(textView5);
                }
                TextView textView6 = (TextView) linearLayout.findViewById(android.R.id.text1);
                TextView textView7 = (TextView) linearLayout.findViewById(android.R.id.text2);
                SettingsStore settingsStore = driverActivity.prefs;
                CharSequence driverDirectory = settingsStore.getDriverDirectory();
                // The selected entry is shown fully opaque, the others dimmed.
                float f = 0.6f;
                if (i == 0) {
                    textView6.setText(driverActivity.getString(R.string.drivers_system));
                    NativeBridge nativeBridge = NativeBridge.INSTANCE;
                    String str = "";
                    // The native description is only requested when the library is loaded. Any
                    // Throwable from the call leaves the subtitle empty and does not break the
                    // list.
                    if (nativeBridge.isLoaded()) {
                        try {
                            str = nativeBridge.nativeDriverDescription();
                        } catch (Throwable unused) {
                        }
                    }
                    textView7.setText(str);
                    // The system row counts as selected only when the stored driver directory is
                    // empty.
                    if (driverDirectory.length() == 0) {
                        f = 1.0f;
                    }
                    // Alpha is set on every bind because a recycled row keeps the alpha of the row
                    // it last showed.
                    linearLayout.setAlpha(f);
                    return linearLayout;
                }
                DriverInfo driverInfo = driverActivity.drivers.get(i - 1);
                textView6.setText(driverInfo.name);
                // The subtitle joins only the non-empty fields: version, vendor and author are
                // separated by " · ", and the description goes on its own line. For example,
                // version "1.2", no vendor, author "x" and description "d" give "1.2 · x\nd".
                StringBuilder sb = new StringBuilder();
                String str2 = driverInfo.version;
                if (str2.length() > 0) {
                    sb.append(str2);
                }
                String str3 = driverInfo.vendor;
                if (str3.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(" · ");
                    }
                    sb.append(str3);
                }
                String str4 = driverInfo.author;
                if (str4.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(" · ");
                    }
                    sb.append(str4);
                }
                String str5 = driverInfo.description;
                if (str5.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(str5);
                }
                String sb2 = sb.toString();
                textView7.setText(sb2);
                // The stored directory must equal the absolute path exactly. The same folder
                // written another way stays dimmed.
                if (driverDirectory.equals(driverInfo.directory.getAbsolutePath())) {
                    f = 1.0f;
                }
                linearLayout.setAlpha(f);
                return linearLayout;
            default:
                if (view instanceof LinearLayout) {
                    linearLayout = (LinearLayout) view;
                } else {
                    linearLayout = null;
                }
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) this.owner;
                if (linearLayout == null) {
                    linearLayout = new LinearLayout(fileBrowserActivity);
                    linearLayout.setOrientation(1);
                    int dpToPx3 = MathKt.roundToInt(10 * linearLayout.getResources().getDisplayMetrics().density);
                    linearLayout.setPadding(dpToPx3, dpToPx3, dpToPx3, dpToPx3);
                    TextView textView8 = new TextView(fileBrowserActivity);
                    textView8.setId(android.R.id.text1);
                    textView8.setTextSize(15.0f);
                    linearLayout.addView(textView8);
                    TextView textView9 = new TextView(fileBrowserActivity);
                    textView9.setId(android.R.id.text2);
                    textView9.setTextSize(11.0f);
                    linearLayout.addView(textView9);
                }
                File file = fileBrowserActivity.entries.get(i);
                TextView textView10 = (TextView) linearLayout.findViewById(android.R.id.text1);
                TextView textView11 = (TextView) linearLayout.findViewById(android.R.id.text2);
                // With showParent set, entry 0 is the parent folder. It shows a fixed label and
                // its full path instead of a name and size.
                if (i == 0 && fileBrowserActivity.showParent) {
                    textView10.setText(R.string.files_parent);
                    textView11.setText(file.getAbsolutePath());
                    return linearLayout;
                }
                textView10.setText(file.getName());
                String str;
                // Folders show an empty size line.
                if (file.isDirectory()) {
                    str = "";
                } else {
                    str = Formatter.formatFileSize(fileBrowserActivity, file.length());
                }
                textView11.setText(str);
                return linearLayout;
        }
    }
}
