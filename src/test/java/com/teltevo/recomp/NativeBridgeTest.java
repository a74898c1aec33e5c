/*
 * Checks NativeBridge.missingCpuFeature, which reads cpuinfo-style text from a file and returns
 * the name of a missing required CPU feature, or null when nothing is missing. Each case goes
 * through the missing helper, which writes the text to its own temporary file.
 */
package com.teltevo.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NativeBridge's own rule: the CPU check it runs before it loads the engine. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final NativeBridge bridge = NativeBridge.INSTANCE;

    @Test
    public void cpuCheckNamesTheFirstMissingFeature() throws Exception {
        assertNull(missing("processor : 0\nFeatures\t: fp asimd atomics fphp asimddp\n"));
        assertEquals("LSE atomics", missing("Features\t: fp asimd fphp asimddp\n"));
        // The next two cases keep atomics, so later checks are reached: without asimddp the answer
        // is "dot product", and with asimddp present but fphp absent it is "half-precision FP".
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
