/*
 * Callbacks for keyboard input requests, pad rumble and status messages, registered via
 * NativeBridge.setListener.
 */
package com.teltevo.recomp;

public interface NativeListener {
    void onKeyboard(String title, String initialText, String hint, int maxLength);

    void onRumble(int padIndex, int strong, int weak);

    void onStatus(String status);
}
