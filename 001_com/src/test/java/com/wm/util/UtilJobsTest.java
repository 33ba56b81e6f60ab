package com.wm.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.Test;

public class UtilJobsTest {

    @Test
    public void ncNameEncodeDecode() {
        String[] names = {"a:b", "@amount", "*body", "oag:purchaseOrder", "\uF301a:b", "purchaseOrder"};
        for (String n : names) {
            assertTrue(n, NCName.testEncode(n));
        }
        assertEquals("purchaseOrder", NCName.encode("purchaseOrder"));
        assertFalse(NCName.validate("a:b"));
        assertFalse(new NCNameValidator(new CharacterClassChecker()).validate("1abc"));
    }

    @Test
    public void stringsCslSortAndPad() {
        assertArrayEquals(new String[] {"a", "", "b,c"}, Strings.parseCSL("a,,b\\,c,"));
        assertArrayEquals(new String[] {"a", "b"}, Strings.getCSL(" a ,, b "));
        assertArrayEquals(new String[] {"a", "b", "c"}, Strings.sort(new String[] {"c", "a", "b"}));
        assertEquals("x-y-z", Strings.replace("x.y.z", ".", "-"));
        assertEquals("abcdef", Strings.cat("ab", "cd", "ef"));
        assertEquals("\u00e9", Strings.getStringUTF8(Strings.getBytesUTF8("\u00e9")));
        assertTrue(Strings.getErrorText(new IllegalStateException("boom"), false).contains("boom"));
    }

    @Test
    public void ibmNormalizerLowersRaceLabelsAndComposes() {
        assertEquals("bq--abc2.Example.\u00e9A1",
                new com.wm.util.text.IBMNormalizer().normalize("BQ--ABC2.Example.e\u0301\uFF21\uFF11"));
    }

    @Test
    public void uriParserAndUuid() {
        assertEquals("http://h/a/c", URIParser.abs("http://h/a/b", "c"));
        assertEquals("http://h/", URIParser.abs("http://h/a/b", ".."));
        String a = com.wm.util.text.UUID.generate(), b = com.wm.util.text.UUID.generate();
        assertNotEquals(a, b);
        assertTrue(a.matches("[0-9a-f]{2,32}"));
    }

    @Test
    public void fileUtilDirectoryContentsCopyAndRemove() throws Exception {
        File dir = Files.createTempDirectory("fu").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        Files.write(new File(sub, "x.txt").toPath(), "x".getBytes());
        assertTrue(FileUtil.copyTo(new File(sub, "x.txt"), new File(dir, "y.txt")));
        Hashtable h = new FileUtil().getDirectoryContents(dir);
        assertTrue(h.toString(), h.size() >= 1);
        assertTrue(FileUtil.rmDir(dir, true));
        assertFalse(dir.exists());
    }
}
