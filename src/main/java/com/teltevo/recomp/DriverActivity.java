/*
 * Lets the user choose a driver from those DriverRepository lists, or clear the choice to use the
 * built-in one. The choice lives in SettingsStore as a directory path and a library name.
 * selectDriver and clearDriver write both values, forward them to NativeBridge when the native
 * library is loaded, and then call updateUi. updateUi rebuilds the driver list, the current-driver
 * label and the list adapter from scratch, so it can run after any change. Buttons use
 * DriverClickListener with codes 0 to 2, and list taps and long presses use the shared list
 * listeners with code 1.
 */
package com.teltevo.recomp;

import results.ExitReasonFormatter;

import app.ui.DriverClickListener;
import app.ui.DriverInfo;
import app.ui.DriverRepository;
import app.ui.ListAdapter;
import app.ui.ListItemClickListener;
import app.ui.ListItemLongClickListener;
import app.ui.SettingsStore;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;
import java.util.List;

public final class DriverActivity extends AppCompatActivity {
    public static final int UNSET_INDEX = 0;
    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED; ExitReasonFormatter receives the result.
     */
    public final ActivityResultLauncher pickDriverLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ExitReasonFormatter(this));
    public TextView currentDriverText;
    public ListView driverList;
    public DriverRepository driverStore;
    /**
     * Empty until updateUi first runs; each updateUi call replaces it with a fresh list from the
     * repository.
     */
    public List<DriverInfo> drivers = CollectionsKt.emptyList();
    public SettingsStore prefs;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_driver);
        findViewById(R.id.btn_back).setOnClickListener(new DriverClickListener(this, 0));
        // prefs and driverStore are created before updateUi runs, because it dereferences both.
        this.prefs = new SettingsStore(this);
        this.driverStore = new DriverRepository(this, 0);
        setTitle(getString(R.string.title_drivers));
        this.currentDriverText = (TextView) findViewById(R.id.driver_current);
        this.driverList = (ListView) findViewById(R.id.driver_list);
        ((Button) findViewById(R.id.pick_driver)).setOnClickListener(new DriverClickListener(this, 1));
        ((Button) findViewById(R.id.driver_clear)).setOnClickListener(new DriverClickListener(this, 2));
        ListView listView = this.driverList;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        listView.setOnItemClickListener(new ListItemClickListener(this, 1));
        ListView listView2 = this.driverList;
        if (listView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        listView2.setOnItemLongClickListener(new ListItemLongClickListener(this, 1));
        // The first updateUi call fills the list and label from the stored choice.
        updateUi();
    }

    public final void selectDriver(DriverInfo driver) {
        SettingsStore prefs = this.prefs;
        if (prefs != null) {
            // The absolute path is stored, and updateUi later finds the current entry by comparing
            // each entry's absolute path against it.
            prefs.setDriverDirectory(driver.directory.getAbsolutePath());
            SettingsStore prefsAgain = this.prefs;
            if (prefsAgain != null) {
                prefsAgain.setDriverLibrary(driver.library);
                NativeBridge nativeBridge = NativeBridge.INSTANCE;
                // The native call is made only when the library is loaded, since calling a native
                // method before loading throws UnsatisfiedLinkError; otherwise only the stored
                // settings change.
                if (nativeBridge.isLoaded()) {
                    String absolutePath = driver.directory.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    nativeBridge.nativeSelectDriver(absolutePath, driver.library);
                }
                updateUi();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
    }

    public final void clearDriver() {
        SettingsStore prefs = this.prefs;
        if (prefs != null) {
            // An empty directory and library mean no chosen driver, and updateUi shows the
            // built-in label for an empty directory.
            prefs.setDriverDirectory("");
            SettingsStore prefsAgain = this.prefs;
            if (prefsAgain != null) {
                prefsAgain.setDriverLibrary("");
                NativeBridge nativeBridge = NativeBridge.INSTANCE;
                if (nativeBridge.isLoaded()) {
                    nativeBridge.nativeSelectDriver("", "");
                }
                updateUi();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("prefs");
        throw null;
    }

    public final void updateUi() {
        Object current;
        DriverRepository store = this.driverStore;
        if (store != null) {
            this.drivers = store.listDrivers();
            TextView textView = this.currentDriverText;
            if (textView != null) {
                SettingsStore prefs = this.prefs;
                if (prefs != null) {
                    String driverDirectory = prefs.getDriverDirectory();
                    String currentName;
                    // An empty stored directory skips the search and shows the built-in name.
                    if (driverDirectory.length() != 0) {
                        Iterator it = this.drivers.iterator();
                        // Linear search for the first entry whose absolute path equals the stored
                        // one; any later duplicates are ignored.
                        while (true) {
                            if (it.hasNext()) {
                                Object next = it.next();
                                if (Intrinsics.areEqual(((DriverInfo) next).directory.getAbsolutePath(), driverDirectory)) {
                                    current = next;
                                    break;
                                }
                            } else {
                                current = null;
                                break;
                            }
                        }
                        DriverInfo driver = (DriverInfo) current;
                        if (driver != null) {
                            currentName = driver.name;
                        } else {
                            currentName = getString(R.string.driver_builtin);
                            Intrinsics.checkNotNullExpressionValue(currentName, "getString(...)");
                        }
                    } else {
                        currentName = getString(R.string.driver_builtin);
                        Intrinsics.checkNotNullExpressionValue(currentName, "getString(...)");
                    }
                    // driver_current is a format string, and the chosen name fills its argument.
                    textView.setText(getString(R.string.driver_current, currentName));
                    ListView listView = this.driverList;
                    if (listView != null) {
                        // A new ListAdapter is attached on each refresh instead of reusing the
                        // previous one.
                        listView.setAdapter(new ListAdapter(this, 1));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("list");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("current");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
    }
}
