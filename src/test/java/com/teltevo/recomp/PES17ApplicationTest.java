/*
 * Robolectric creates PES17Application before the test runs, so its startup has already happened.
 * The test checks that startup made a CrashReporter tied to this app the default uncaught
 * exception handler and wrote "app: process started" to the boot trail file.
 */
package com.teltevo.recomp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.ui.CrashLog;
import app.ui.CrashReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PES17ApplicationTest {
    @Test
    public void startInstallsCrashReporterAndWritesBootTrail() {
        PES17Application app = (PES17Application) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReporter);
        assertSame(app, ((CrashReporter) handler).app);
        assertTrue(CrashLog.readFile(app, CrashLog.bootTrailFileName()).contains("app: process started"));
    }
}
