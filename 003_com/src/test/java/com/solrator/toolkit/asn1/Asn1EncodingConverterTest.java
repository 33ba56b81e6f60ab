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
    // The output file is only named, not created, so the converter has to create it itself.
    File out = new File(dir.getRoot(), "der.bin");
    Files.write(in.toPath(), Hex.decode("30800201053080040361626300000101ff0000"));
    Asn1EncodingConverter.convertEncoding(in.getPath(), out.getPath());
    assertArrayEquals(Hex.decode("300d020105300504036162630101ff"), Files.readAllBytes(out.toPath()));
    // Input and output must be different paths: giving the same path for both has to end in an
    // IOException.
    try {
      Asn1EncodingConverter.convertEncoding(in.getPath(), in.getPath());
      fail("converted a file onto itself");
    } catch (IOException expected) {
    }
  }

  /** A definite node around a definite one that holds an indefinite one gets its new length. */
  @Test
  public void definiteNodesAroundAnIndefiniteOneGetTheirNewLengths() throws Exception {
    File in = dir.newFile("nested.bin");
    File out = new File(dir.getRoot(), "nested.der");
    // Removing the indefinite lengths and their end-of-contents octets shrinks every enclosing
    // definite length, so those lengths must be rewritten rather than copied.
    Files.write(in.toPath(), Hex.decode("300b3009308004036162630000"));
    Asn1EncodingConverter.convertEncoding(in.getPath(), out.getPath());
    assertArrayEquals(Hex.decode("3009300730050403616263"), Files.readAllBytes(out.toPath()));
  }

  /** A long-form length with a leading zero byte is written with the value it holds. */
  @Test
  public void aLongFormLengthKeepsItsValue() throws Exception {
    File in = dir.newFile("long.bin");
    File out = new File(dir.getRoot(), "long.der");
    // The expected output equals the input byte for byte: a long-form length is not shortened to
    // the short form.
    Files.write(in.toPath(), Hex.decode("30820003020105"));
    Asn1EncodingConverter.convertEncoding(in.getPath(), out.getPath());
    assertArrayEquals(Hex.decode("30820003020105"), Files.readAllBytes(out.toPath()));
  }
}
