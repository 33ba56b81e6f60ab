package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.solrator.toolkit.util.IniFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Test;

public class IniFilesTest {

  private static final String INI = "; profile\n[Password Token]\nSaltValue=abc ; the salt\n"
      + "Token=0123456789\n_continue_=abcdef\n[Other]\nkey\\;x=1\n";

  @Test
  public void iniFileReadsChangesAndWrites() throws Exception {
    IniFile ini = new IniFile(new ByteArrayInputStream(INI.getBytes("ISO-8859-1")));
    assertEquals("abc", ini.getString("password token", "saltvalue"));
    assertEquals("0123456789abcdef", ini.getString("Password Token", "Token"));
    assertEquals(0, ini.getInt("Password Token", "SaltValue"));
    ini.putInt("Password Token", "HashCount", 2000);
    ini.putString("New", "long", "x".repeat(150));
    ini.removeEntry("Other", "key\\;x");
    assertEquals(Collections.list(ini.getSectionNames()).toString(), "[Password Token, Other, New]");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ini.writeStream(out);
    IniFile again = new IniFile(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(2000, again.getInt("Password Token", "HashCount"));
    assertEquals("x".repeat(150), again.getString("New", "long"));
    assertEquals("abc", again.getString("Password Token", "SaltValue"));
    assertEquals("", again.getString("Other", "key\\;x"));
    assertFalse(out.toString().contains("x".repeat(80)));
  }

  @Test
  public void whitespaceLineBeforeAContinuationKeepsTheEntry() throws Exception {
    IniFile ini = new IniFile(new ByteArrayInputStream(
        "[Password Token]\nToken=0123456789\n   \n_continue_=abcdef\n".getBytes("ISO-8859-1")));
    assertEquals("0123456789abcdef", ini.getString("Password Token", "Token"));
  }

  /** A value with ';' in it, and a removed section, are written as they are in memory. */
  @Test
  public void semicolonsInValuesAndRemovedSectionsSurviveAWrite() throws Exception {
    IniFile ini = new IniFile();
    ini.putString("Paths", "List", "a;b\\;c");
    ini.putString("Gone", "Key", "1");
    ini.removeSection("gone");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ini.writeStream(out);
    IniFile again = new IniFile(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("a;b\\;c", again.getString("Paths", "List"));
    assertEquals("[Paths]", Collections.list(again.getSectionNames()).toString());
  }

  /** The CRC over the protection settings: any tampered setting gives another CRC. */
  @Test
  public void secureIniFileDetectsTamperedSettings() throws Exception {
    String crc = SecureIniFile.computeCrc("pbeWithSHA1AndCAST5-CBC", "CAST128", 2000, 128, "", 1);
    assertEquals(4, crc.length());
    assertEquals(crc, SecureIniFile.computeCrc("pbeWithSHA1AndCAST5-CBC", "CAST128", 2000, 128, "", 1));
    assertNotEquals(crc, SecureIniFile.computeCrc("pbeWithSHA1AndCAST5-CBC", "CAST128", 2001, 128, "", 1));

    SecureIniFile file = new SecureIniFile(new ByteArrayInputStream(INI.getBytes("ISO-8859-1")));
    file.putBase64("Keys", "Blob", new byte[] { 1, 2, 3, (byte) 200 });
    assertArrayEquals(new byte[] { 1, 2, 3, (byte) 200 }, file.getBase64Bytes("Keys", "Blob", true));
  }
}
