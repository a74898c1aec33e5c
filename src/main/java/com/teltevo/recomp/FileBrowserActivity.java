/*
 * Shows a folder's contents and lets the user move through folders, starting from the
 * "lastBrowsed" folder if it still exists, or else from the external storage root. reloadListing
 * rebuilds entries, the path text and the adapter. onResume calls it, so the list appears after
 * onCreate and again after returning from the permission screens. The click listeners are chosen
 * by a mode number and work on this activity's currentDir, entries and showParent.
 */
package com.teltevo.recomp;

import app.ui.SettingsStore;
import app.ui.FileBrowserClickListener;
import app.ui.FileNameComparator;
import app.ui.ListAdapter;
import app.ui.ListItemClickListener;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses the storage for the game image and returns the picked file, or the current folder, in
 * the "path" extra.
 */
public final class FileBrowserActivity extends AppCompatActivity {
    /**
     * currentDir must be set before reloadListing runs; onCreate sets it, and onResume runs after
     * onCreate.
     */
    public File currentDir;
    public List<File> entries = new ArrayList<>();
    /** When set, entry 0 is the parent folder. */
    public boolean showParent;
    public SettingsStore prefs;
    private ListAdapter adapter;
    private TextView pathText;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_file_browser);
        this.prefs = new SettingsStore(this);
        String last = this.prefs.prefs.getString("lastBrowsed", "");
        // A stored path is used only if it still names a directory; an empty or stale value falls
        // back to the external storage root.
        this.currentDir = last.length() > 0 && new File(last).isDirectory() ? new File(last) : Environment.getExternalStorageDirectory();
        this.pathText = (TextView) findViewById(R.id.browser_path);
        findViewById(R.id.browser_back).setOnClickListener(new FileBrowserClickListener(this, 0));
        findViewById(R.id.browser_use_folder).setOnClickListener(new FileBrowserClickListener(this, 1));
        findViewById(R.id.browser_access).setOnClickListener(new FileBrowserClickListener(this, 2));
        ListView list = (ListView) findViewById(R.id.browser_list);
        // reloadListing needs both pathText and adapter, and both are set here before the first
        // onResume.
        this.adapter = new ListAdapter(this, 2);
        list.setAdapter(this.adapter);
        list.setOnItemClickListener(new ListItemClickListener(this, 2));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Back from the all-files settings screen or the permission request, the folder may be
        // readable now.
        reloadListing();
    }

    /** Lists currentDir: the parent first, then folders and files by name. */
    public final void reloadListing() {
        ArrayList<File> list = new ArrayList<>();
        File parent = this.currentDir.getParentFile();
        // At the filesystem root getParentFile returns null, so no parent row is added and
        // showParent is false. Code that maps a row to a folder entry must check this flag,
        // because it decides whether row 0 is the parent.
        this.showParent = parent != null;
        if (parent != null) {
            list.add(parent);
        }
        // listFiles returns null for an unreadable folder. Only the parent row, if there is one,
        // is then shown.
        File[] files = this.currentDir.listFiles();
        if (files != null) {
            ArrayList<File> folders = new ArrayList<>();
            ArrayList<File> plain = new ArrayList<>();
            for (File file : files) {
                (file.isDirectory() ? folders : plain).add(file);
            }
            // Folders and files are sorted with separate comparator modes, and all folders are
            // listed before any file.
            folders.sort(new FileNameComparator(3));
            plain.sort(new FileNameComparator(4));
            list.addAll(folders);
            list.addAll(plain);
        }
        // entries is given a new list rather than changed in place, and then the adapter is
        // notified.
        this.entries = list;
        this.pathText.setText(this.currentDir.getAbsolutePath());
        this.adapter.notifyDataSetChanged();
    }
}
