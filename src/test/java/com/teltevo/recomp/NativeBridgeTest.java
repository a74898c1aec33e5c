package com.teltevo.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine stand-in (stubs/pes17) answering through NativeBridge. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final NativeBridge bridge = NativeBridge.INSTANCE;

    @Test
    public void engineKeepsWhatItIsHandedAndInstallsForReal() throws Exception {
        assertTrue(bridge.loadError(), bridge.load());
        String[] statuses = new String[1];
        NativeListener listener = new NativeListener() {
            public void onKeyboard(String title, String initialText, String hint, int maxLength) {}
            public void onRumble(int padIndex, int strong, int weak) {}
            public void onStatus(String status) { statuses[0] = status; }
        };
        bridge.setListener(listener);
        File files = tmp.newFolder("files");
        assertTrue(bridge.nativeInit(files.getPath(), files.getPath(), files.getPath(), files.getPath(), listener));
        bridge.nativeSetOption("PES17_SCENE_SCALE", "0.5");
        assertTrue(bridge.nativeEngineReport().contains("PES17_SCENE_SCALE"));
        assertTrue(bridge.nativeLogTail().contains("PES17_SCENE_SCALE"));

        File source = tmp.newFolder("source");
        Files.write(new File(source, "default.xex").toPath(), "xex".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "data.cpk").toPath(), new byte[4096]);
        File target = new File(tmp.getRoot(), "game");
        assertFalse(bridge.nativeGameInstalled(target.getPath()));
        assertFalse(bridge.nativeStart(target.getPath()));
        assertNull(bridge.nativeInstall(source.getPath(), target.getPath()));
        long[] progress = new long[3];
        bridge.nativeInstallProgress(progress);
        assertEquals(progress[1], progress[0]);
        assertTrue(bridge.nativeGameInstalled(target.getPath()));
        assertEquals(4096, new File(target, "data.cpk").length());

        assertTrue(bridge.nativeStart(target.getPath()));
        assertTrue(bridge.nativeIsRunning());
        assertEquals("running", statuses[0]);
        bridge.nativeRequestStop();
        assertFalse(bridge.nativeIsRunning());
    }

    @Test
    public void cpuCheckNamesTheFirstMissingFeature() throws Exception {
        assertNull(missing("processor : 0\nFeatures\t: fp asimd atomics fphp asimddp\n"));
        assertEquals("LSE atomics", missing("Features\t: fp asimd fphp asimddp\n"));
        assertEquals("dot product", missing("Features\t: fp atomics fphp\n"));
        assertEquals("half-precision FP", missing("Features\t: atomics asimddp\n"));
        // An x86 cpuinfo has no Features line: nothing to refuse.
        assertNull(missing("flags\t: fpu sse2 avx2\n"));
    }

    private String missing(String cpuinfo) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), cpuinfo.getBytes(StandardCharsets.UTF_8));
        return bridge.missingCpuFeature(file);
    }
}
