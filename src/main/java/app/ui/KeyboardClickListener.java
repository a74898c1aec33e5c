/*
 * Dialog button handler that passes the EditText contents to the native bridge. Mode 0 returns the
 * raw text as a keyboard result; any other mode runs the text as a console command.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.teltevo.recomp.NativeBridge;

import kotlin.text.StringsKt;

public final class KeyboardClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final EditText input;

    public KeyboardClickListener(EditText input, int mode) {
        this.mode = mode;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                NativeBridge.INSTANCE.nativeKeyboardResult(true, this.input.getText().toString());
                return;
            default:
                // The text is trimmed and a blank entry is skipped. Mode 0, by contrast, passes
                // its text untrimmed even when empty.
                String command = StringsKt.trim(this.input.getText().toString()).toString();
                if (command.length() > 0) {
                    NativeBridge.INSTANCE.nativeRunConsoleCommand(command);
                }
                return;
        }
    }
}
