package app.ui;

import android.content.DialogInterface;

import com.teltevo.recomp.NativeBridge;

/**
 * A click listener that reports a cancelled on-screen keyboard input
 * to the native code.
 */
public final class KeyboardCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The result is always false with empty text; which button was clicked is not examined.
        NativeBridge.INSTANCE.nativeKeyboardResult(false, "");
    }
}
