/*
 * Forwards each PowerManager thermal status change to the native bridge and swallows any Throwable
 * that call raises.
 */
package app.ui;

import android.os.PowerManager;

import com.teltevo.recomp.NativeBridge;

public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
    @Override
    public final void onThermalStatusChanged(int status) {
        try {
            NativeBridge.INSTANCE.nativeSetThermalStatus(status);
        } catch (Throwable ignored) {
        }
    }
}
