package com.solrator.toolkit.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Asn1EncodingConverterTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** Indefinite lengths (nested) become definite ones; the content stays as it is. */
  @Test
  public void berFileBecomesDer() throws Exception {
    File in = dir.newFile("ber.bin");
    File out = new File(dir.getRoot(), "der.bin");
    Files.write(in.toPath(), Hex.decode("30800201053080040361626300000101ff0000"));
    Asn1EncodingConverter.convertEncoding(in.getPath(), out.getPath());
    assertArrayEquals(Hex.decode("300d020105300504036162630101ff"), Files.readAllBytes(out.toPath()));
    try {
      Asn1EncodingConverter.convertEncoding(in.getPath(), in.getPath());
      fail("converted a file onto itself");
    } catch (IOException expected) {
    }
  }
}
