package app.ui;

import android.content.Intent;
import android.view.View;

import com.teltevo.recomp.FileBrowserActivity;
import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.NativeBridge;

import java.io.InputStream;

/**
 * The buttons of the install screen. kind 0 is the toolbar (back), 1 browses device storage, 2
 * picks a game folder, 3 picks an image file, 4 starts the install and 5 cancels it.
 */
public final class InstallClickListener implements View.OnClickListener {
    public final InstallActivity activity;
    public final int kind;

    public InstallClickListener(InstallActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        InstallActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Goes through the back callback, so a running install is handled there.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                // FileBrowserActivity returns the chosen file in the "path" extra (ImportResultCallback
                // mode 0).
                activity.getFilePicker().launch(new Intent(activity, FileBrowserActivity.class));
                return;
            case 2:
                // The picked tree Uri is scanned for the game files (ImportResultCallback default
                // mode).
                activity.getFolderPicker().launch(null);
                return;
            case 3: {
                // One openable document; its content Uri is copied into app storage
                // (ImportResultCallback mode 1).
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.getDocumentPicker().launch(intent);
                return;
            }
            case 4:
                activity.checkSpaceAndInstall();
                return;
            default: {
                // As in onDestroy: the copy loops stop once active is false, closing the stream
                // unblocks a pending read, and a native install is cancelled.
                activity.active = false;
                try {
                    InputStream stream = activity.activeStream;
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Throwable ignored) {
                }
                if (activity.installing) {
                    NativeBridge bridge = NativeBridge.INSTANCE;
                    if (bridge.isLoaded()) {
                        bridge.nativeCancelInstall();
                    }
                }
                return;
            }
        }
    }
}
