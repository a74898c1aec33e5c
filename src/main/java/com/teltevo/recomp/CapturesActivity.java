/*
 * Shows a list of BackupEntry captures and lets the user delete them. onCreate inflates the layout
 * and wires the back and clear-all buttons through ActionClickListener with codes 0 and 1. It also
 * attaches item click and long-click listeners and starts a background thread running
 * CapturesRunnable with code 4. onResume starts another thread with code 5 each time the screen
 * returns. confirmDelete asks before a delete and passes the chosen entry to
 * CaptureDialogListener, and every listener and runnable is given this activity.
 */
package com.teltevo.recomp;

import app.ui.BackupEntry;
import app.ui.CaptureDialogListener;
import app.ui.CapturesRunnable;
import app.ui.ActionClickListener;
import app.ui.ListItemClickListener;
import app.ui.ListItemLongClickListener;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class CapturesActivity extends AppCompatActivity {
    public static final int DEFAULT_SELECTION = 0;
    public ListView captureList;
    /**
     * Starts as an empty list, so anything that reads it before it is replaced sees no entries
     * rather than null.
     */
    public List<BackupEntry> captures = CollectionsKt.emptyList();
    public Button clearAll;
    public TextView infoText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captures);
        findViewById(R.id.btn_back).setOnClickListener(new ActionClickListener(0, this));
        setTitle(getString(R.string.captures_title));
        new Thread(new CapturesRunnable(this, 4)).start();
        this.infoText = (TextView) findViewById(R.id.text_info);
        this.captureList = (ListView) findViewById(R.id.list_primary);
        Button clearAllButton = (Button) findViewById(R.id.btn_clear_all);
        this.clearAll = clearAllButton;
        // findViewById returns null when the id is absent from the layout; each such case throws
        // an UninitializedPropertyAccessException naming the property instead of continuing.
        if (clearAllButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clearAll");
            throw null;
        } else {
            clearAllButton.setOnClickListener(new ActionClickListener(1, this));
            ListView list = this.captureList;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("list");
                throw null;
            } else {
                list.setOnItemClickListener(new ListItemClickListener(this, 0));
                ListView longClickList = this.captureList;
                if (longClickList != null) {
                    longClickList.setOnItemLongClickListener(new ListItemLongClickListener(this, 0));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("list");
                    throw null;
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        new Thread(new CapturesRunnable(this, 5)).start();
    }

    public final void confirmDelete(BackupEntry backupEntry) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        String name = backupEntry.file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        alertBuilder.setTitle(name);
        alertBuilder.setMessage(R.string.capture_delete_message);
        // A null listener makes Cancel only dismiss the dialog, leaving the entry untouched.
        alertBuilder.setNegativeButton(R.string.cancel, null);
        alertBuilder.setPositiveButton(R.string.captures_delete, new CaptureDialogListener(backupEntry, this));
        alertBuilder.show();
    }
}
