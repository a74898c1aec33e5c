package app.ui;

import com.teltevo.recomp.MainActivity;

import java.io.File;

import androidx.appcompat.app.AlertDialog;

public final class ImportConfirmRunnable implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ File f$1;
    public final /* synthetic */ File f$2;
    public final /* synthetic */ boolean f$3;

    public /* synthetic */ ImportConfirmRunnable(boolean z, MainActivity mainActivity, File file, File file2) {
        this.f$3 = z;
        this.f$0 = mainActivity;
        this.f$1 = file;
        this.f$2 = file2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        File file = this.f$2;
        boolean z = this.f$3;
        MainActivity mainActivity = this.f$0;
        File file2 = this.f$1;
        // When z is set the folder is used at once without asking.
        if (z) {
            mainActivity.onFolderChosen(file2, file);
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainActivity);
        alertBuilder.setTitle(2131558546);
        // The message, a blank line, then the full path of the first file.
        StringBuilder sb = new StringBuilder();
        sb.append(mainActivity.getString(2131558550));
        sb.append("\n\n");
        String absolutePath = file2.getAbsolutePath();
        sb.append(absolutePath);
        alertBuilder.setMessage(sb.toString());
        // Cancel has no listener, so declining only closes the dialog.
        alertBuilder.setNegativeButton(2131558458, null);
        // Confirming passes both files on unchanged.
        alertBuilder.setPositiveButton(2131558548, new ChoiceClickListener(mainActivity, file2, file, 3));
        alertBuilder.show();
    }
}
