// Stand-in (Robolectric shadow) for the native bspatch library behind PatchUtils.patch: applies the bsdiff
// patch file to the old file with jbsdiff and writes the new file. 0 on success, -1 on failure.
package com.jalvirex.adf.tools;

import io.sigpipe.jbsdiff.Patch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(PatchUtils.class)
public class ShadowPatchUtils {

    @Implementation
    protected static int patch(String oldAPK, String newApk, String patch) {
        try (OutputStream out = new FileOutputStream(newApk)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldAPK)), Files.readAllBytes(Paths.get(patch)), out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
