package com.teltevo.recomp;

import app.ui.CrashLog;
import app.ui.CrashReporter;

import kotlin.Lazy;

import android.app.Application;

public final class PES17Application extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();

        // Reading this field makes sure CrashLog is initialised before the handler is installed.
        Lazy<Object> processRole = CrashLog.processRole;

        // Read the current handler before replacing it. Afterwards this call would return the
        // CrashReporter itself.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, defaultHandler));

        // Logged after the handler is installed, so a crash while logging is still reported.
        CrashLog.appendBootTrail(this, "app: process started");
    }
}
