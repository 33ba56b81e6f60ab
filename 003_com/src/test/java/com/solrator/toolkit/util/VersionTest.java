package com.solrator.toolkit.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

  @Test
  public void mainPrintsTheBanner() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Autoflush makes every println reach the buffer before it is read.
    System.setOut(new PrintStream(out, true));
    try {
      Version.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    // \R matches any line break, so the split also works where lines end in \r\n.
    String[] lines = out.toString().split("\\R");
    assertEquals(Version.VERSION, lines[0]);
    assertEquals(Version.JAVA_ENV_INFO, lines[1]);
  }
}
