package app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.FileBrowserActivity;

import java.io.File;

/**
 * One listener serves several buttons; $r8$classId picks the branch in onClick, so each
 * constructor call must pass the id of the action it wants.
 */
public final class FileBrowserClickListener implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ FileBrowserActivity f$0;

    public /* synthetic */ FileBrowserClickListener(FileBrowserActivity fileBrowserActivity, int i) {
        this.$r8$classId = i;
        this.f$0 = fileBrowserActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FileBrowserActivity this$0 = this.f$0;
        switch (this.$r8$classId) {
            case 0:
                this$0.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                File file = this$0.currentDir;
                Intent intent = new Intent();
                intent.putExtra("path", file.getAbsolutePath());
                // Result code -1 is Activity.RESULT_OK; the caller reads the chosen folder from
                // the "path" extra.
                this$0.setResult(-1, intent);
                this$0.finish();
                return;
            default:
                // From API 30 the runtime read permission no longer gives broad file access, so an
                // explanatory dialog is shown instead of the request.
                if (Build.VERSION.SDK_INT >= 30) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this$0);
                    builder.setMessage(this$0.getString(2131558720, this$0.getPackageName()));
                    builder.setNegativeButton(2131558458, null);
                    builder.setPositiveButton(2131558430, new DialogActionListener(2, this$0));
                    builder.show();
                    return;
                }
                // Request code 1 identifies this request when the permission result comes back.
                this$0.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                return;
        }
    }
}
