package app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;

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
                int i = FileBrowserActivity.$r8$clinit;
                this$0.g().c();
                return;
            case 1:
                File file = this$0.currentDirectory;
                Intent intent = new Intent();
                intent.putExtra("path", file.getAbsolutePath());
                // Result code -1 is Activity.RESULT_OK; the caller reads the chosen folder from
                // the "path" extra.
                this$0.setResult(-1, intent);
                this$0.finish();
                return;
            default:
                int i2 = FileBrowserActivity.$r8$clinit;
                // From API 30 the runtime read permission no longer gives broad file access, so an
                // explanatory dialog is shown instead of the request.
                if (Build.VERSION.SDK_INT >= 30) {
                    f.g builder = new f.g(this$0);
                    f.c_2 alertParams = (f.c_2) builder.b;
                    alertParams.f = this$0.getString(2131558720, this$0.getPackageName());
                    builder.d(2131558458, null);
                    builder.e(2131558430, new DialogActionListener(2, this$0));
                    builder.g();
                    return;
                }
                // Request code 1 identifies this request when the permission result comes back.
                this$0.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                return;
        }
    }
}
