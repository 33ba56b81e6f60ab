package iaik.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.Test;

public class Asn1Test {

  @Test
  public void encodesLikeDerAndDecodesBack() throws Exception {
    SEQUENCE seq = new SEQUENCE();
    // -129 has no one-byte form: its minimal two's complement encoding is 0xFF7F, because 0x7F
    // alone would read as +127.
    seq.addComponent(new INTEGER(new BigInteger("-129")));
    seq.addComponent(new ObjectID("1.2.840.113549.1.1.11"));
    seq.addComponent(new OCTET_STRING(new byte[] { 1, 2, 3 }));
    // Three bits, 1 0 1, fit in one byte 0xA0 with 5 unused bits, matching the BouncyCastle value
    // below.
    seq.addComponent(new BIT_STRING(new boolean[] { true, false, true }));
    // true requests implicit tagging, which is what DERTaggedObject(false, ...) builds below.
    seq.addComponent(new CON_SPEC(0, new UTF8String("gr\u00fc\u00df"), true));
    SET set = new SET();
    // Added as 300 then 5. DER orders a SET by its encodings: 02 01 05 sorts before 02 02 01 2C.
    // So for the bytes to equal BouncyCastle's, this SET has to sort the same way.
    set.addComponent(new INTEGER(300));
    set.addComponent(new INTEGER(5));
    seq.addComponent(set);
    byte[] der = DerCoder.encode(seq);

    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(new ASN1Integer(-129));
    v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"));
    v.add(new DEROctetString(new byte[] { 1, 2, 3 }));
    v.add(new DERBitString(new byte[] { (byte) 0xa0 }, 5));
    v.add(new DERTaggedObject(false, 0, new DERUTF8String("gr\u00fc\u00df")));
    v.add(new DERSet(new org.bouncycastle.asn1.ASN1Encodable[] { new ASN1Integer(300), new ASN1Integer(5) }));
    assertArrayEquals(new DERSequence(v).getEncoded("DER"), der);

    ASN1Object back = DerCoder.decode(der);
    assertEquals(6, back.countComponents());
    assertEquals(new BigInteger("-129"), back.getComponentAt(0).getValue());
    assertEquals(AlgorithmID.sha256WithRSAEncryption.getAlgorithm(), back.getComponentAt(1));
    assertEquals("101", ((BIT_STRING) back.getComponentAt(3)).getBinaryString());
    CON_SPEC tagged = (CON_SPEC) back.getComponentAt(4);
    // An implicit tag hides the inner type, so the decoder cannot know it is a UTF8String until
    // told.
    tagged.forceImplicitlyTagged(ASN.UTF8String);
    assertEquals("gr\u00fc\u00df", ((ASN1Object) tagged.getValue()).getValue());
    assertTrue(back.getComponentAt(5).getAsnType() == ASN.SET);
    // Re-encoding the decoded tree has to give back exactly the same bytes.
    assertArrayEquals(der, DerCoder.encode(back));

    // structures on top of the coder
    Name n = new Name("CN=A\\, B,O=Org,C=AT");
    assertEquals(n, new Name(DerCoder.encode(n.toASN1Object())));
    // The value is a whole number of seconds, so a time encoding without fractional seconds still
    // round-trips to an equal Date.
    Date d = new Date(1700000000000L);
    assertEquals(d, new ChoiceOfTime(DerCoder.decode(DerCoder.encode(new ChoiceOfTime(d)
        .toASN1Object()))).getDate());
  }

  @Test
  public void readsIndefiniteLengthAndStreams() throws Exception {
    // SEQUENCE (indefinite) { OCTET STRING (constructed, indefinite) {"ab", "c"}, INTEGER 7 }
    byte[] ber = { 0x30, (byte) 0x80, 0x24, (byte) 0x80, 0x04, 0x02, 'a', 'b', 0x04, 0x01, 'c',
        0x00, 0x00, 0x02, 0x01, 0x07, 0x00, 0x00 };
    ASN1Object o = DerCoder.decode(ber);
    assertArrayEquals("abc".getBytes(), (byte[]) o.getComponentAt(0).getValue());
    DerInputStream in = new DerInputStream(new ByteArrayInputStream(ber)).readSequence();
    assertArrayEquals("abc".getBytes(), in.readOctetString());
    assertEquals(BigInteger.valueOf(7), in.readInteger());
    // -1 marks the end of the sequence's contents.
    assertEquals(-1, in.nextTag());
  }

  @Test
  public void truncatedEncodingGivesCodingException() {
    // 300 content bytes take a 4-byte header (30 at length 0x82 0x01 0x2C), so 304 bytes in all;
    // every cut below removes content bytes only.
    byte[] der = DerCoder.encode(new OCTET_STRING(new byte[300]));
    for (int cut : new int[] { 1, 3, 150 }) {
      try {
        DerCoder.decode(Arrays.copyOf(der, der.length - cut));
        fail("truncated encoding accepted");
      } catch (CodingException expected) {
      }
    }
    try {
      new ASN1(new byte[] { 0x30, 0x05, 0x02, 0x01 });
      fail("truncated encoding accepted");
    } catch (CodingException expected) {
    }
  }
}
