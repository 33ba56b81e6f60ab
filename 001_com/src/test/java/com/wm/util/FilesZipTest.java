package com.wm.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;

public class FilesZipTest {

    @Test
    public void zipAndUnzipATreeStoredAndDeflated() throws Exception {
        File src = Files.createTempDirectory("zsrc").toFile();
        new File(src, "d").mkdir();
        com.wm.util.Files.write(new File(src, "d/a.txt"), "alpha".getBytes());
        com.wm.util.Files.write(new File(src, "b.txt"), "beta".getBytes());
        for (boolean compress : new boolean[] {false, true}) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            com.wm.util.Files.zip(src, "pkg", compress, zip, null);
            File dst = Files.createTempDirectory("zdst").toFile();
            com.wm.util.Files.unzip(new ByteArrayInputStream(zip.toByteArray()), dst);
            assertEquals("alpha", new String(com.wm.util.Files.readFully(new File(dst, "pkg/d/a.txt"))));
            assertEquals("beta", new String(com.wm.util.Files.readFully(new File(dst, "pkg/b.txt"))));
            assertTrue(com.wm.util.Files.rmrf(dst));
        }
        try {
            com.wm.util.Files.zip(new File(src, "b.txt"), null, true, new ByteArrayOutputStream(), null);
            fail();
        } catch (IOException e) {
            assertEquals("[ISC.0077.9102] Not a directory", e.getMessage());
        }
        com.wm.util.Files.rmrf(src);
    }

    @Test
    public void rmrfLeavesTheTargetOfALinkInTheTree() throws Exception {
        File outside = Files.createTempDirectory("out").toFile();
        com.wm.util.Files.write(new File(outside, "keep.txt"), "keep".getBytes());
        File tree = Files.createTempDirectory("tree").toFile();
        Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
        assertTrue(com.wm.util.Files.rmrf(tree));
        assertFalse(tree.exists());
        assertTrue(new File(outside, "keep.txt").exists());
        com.wm.util.Files.rmrf(outside);
    }
}
