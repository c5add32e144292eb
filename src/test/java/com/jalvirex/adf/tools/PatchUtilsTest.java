package com.jalvirex.adf.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void appliesBsdiffPatchAndFailsOnBadPatch() throws Exception {
        byte[] oldBytes = "version 1 of the app, with some shared text".getBytes(StandardCharsets.UTF_8);
        byte[] newBytes = "version 2 of the app, with more shared text!".getBytes(StandardCharsets.UTF_8);
        File old = dir.newFile("old.apk"), patch = dir.newFile("p.patch"), out = new File(dir.getRoot(), "new.apk");
        Files.write(old.toPath(), oldBytes);
        try (OutputStream o = new FileOutputStream(patch)) {
            Diff.diff(oldBytes, newBytes, o);
        }

        assertEquals(0, PatchUtils.patch(old.getPath(), out.getPath(), patch.getPath()));
        assertArrayEquals(newBytes, Files.readAllBytes(out.toPath()));
        assertNotEquals(0, PatchUtils.patch(old.getPath(), out.getPath(), old.getPath()));
    }
}
