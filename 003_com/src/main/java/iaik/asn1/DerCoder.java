package iaik.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Encodes ASN1Objects in DER (BER indefinite length where an object asks for it) and decodes
 * BER/DER encodings into ASN1Objects.
 */
public final class DerCoder {

  private DerCoder() {
  }

  /**
   * Returns a complete encoding; an IOException from an object's encode is rethrown unchecked, so
   * callers need not handle it.
   */
  public static byte[] encode(ASN1Object obj) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      encodeTo(obj, b);
    } catch (IOException ex) {
      throw new IllegalStateException("Encoding error: " + ex.getMessage());
    }
    return b.toByteArray();
  }

  public static void encodeTo(ASN1Object obj, OutputStream os) throws IOException {
    ASN type = obj.getAsnType();
    boolean cons = isConstructedEncoding(obj);
    // Only a constructed encoding can take the indefinite form; a primitive one always gets a
    // definite length.
    boolean indefinite = cons && isIndefinite(obj);
    writeIdentifier(os, type.getTagClass(), cons, type.getTag());
    if (indefinite) {
      // Indefinite form: the 0x80 length octet, then the content written straight through without
      // buffering, then two zero end-of-contents octets.
      os.write(0x80);
      obj.encode(os);
      os.write(0);
      os.write(0);
    } else {
      // The content is buffered first because its length must be written before it.
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      obj.encode(content);
      writeLength(os, content.size());
      content.writeTo(os);
    }
  }

  /** Writes the content octets of an object (used for implicit tagging). */
  static void encodeContent(ASN1Object obj, OutputStream os) throws IOException {
    obj.encode(os);
  }

  static boolean isConstructedEncoding(ASN1Object obj) {
    if (obj instanceof CON_SPEC)
      return ((CON_SPEC) obj).constructedEncoding();
    return obj.constructed;
  }

  private static boolean isIndefinite(ASN1Object obj) {
    // An implicitly tagged value takes its inner object's length form, as the tag only replaces
    // that object's identifier.
    if (obj instanceof CON_SPEC && ((CON_SPEC) obj).isImplicitlyTagged()
        && obj.getValue() != null)
      return isIndefinite((ASN1Object) obj.getValue());
    return obj.indefinite_length;
  }

  static void writeIdentifier(OutputStream os, int tagClass, boolean constructed, int tag)
      throws IOException {
    // tagClass is already in the top two bits, as the decoder compares first & 0xc0 with it.
    int first = tagClass | (constructed ? 0x20 : 0);
    // Tags 0 to 30 fit in the identifier octet; 31 and up use the long form.
    if (tag < 31) {
      os.write(first | tag);
      return;
    }
    os.write(first | 0x1f);
    int shift = 28;
    // Skips leading zero groups of seven bits. Example: tag 200 is written as the first octet with
    // 0x1f, then 0x81, 0x48.
    while (shift > 0 && (tag >>> shift) == 0)
      shift -= 7;
    for (; shift > 0; shift -= 7)
      os.write(0x80 | ((tag >>> shift) & 0x7f));
    // The last octet has the high bit clear, which ends the tag number.
    os.write(tag & 0x7f);
  }

  static void writeLength(OutputStream os, int length) throws IOException {
    // A negative length writes the indefinite form marker 0x80.
    if (length < 0) {
      os.write(0x80);
    } else if (length < 128) {
      os.write(length);
    } else {
      // Long form: 0x80 plus the count of length octets, then the length big-endian. Example: 300
      // is written 0x82 0x01 0x2c.
      int n = 0;
      for (int l = length; l != 0; l >>>= 8)
        n++;
      os.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--)
        os.write(length >>> (8 * i));
    }
  }

  public static ASN1Object decode(byte[] encoding) throws CodingException {
    if (encoding == null)
      throw new CodingException("No encoding given");
    try {
      return readObject(new ByteArrayInputStream(encoding));
    } catch (IOException ex) {
      throw new CodingException(ex.getMessage(), ex);
    }
  }

  /** Reads one encoded object from the stream. */
  public static ASN1Object decode(InputStream is) throws CodingException, IOException {
    // Skips the rest of an element entered earlier, so reading starts at the next element.
    if (is instanceof DerInputStream)
      ((DerInputStream) is).finishChild();
    return readObject(is);
  }

  /** Creates an empty object of a universal type, or null. */
  static ASN1Object create(ASN type) {
    // Only these universal tags are known; others yield null, which primitive turns into UNKNOWN
    // and constructed rejects.
    switch (type.getTag()) {
      case 1: return new BOOLEAN();
      case 2: return new INTEGER();
      case 3: return new BIT_STRING();
      case 4: return new OCTET_STRING();
      case 5: return new NULL();
      case 6: return new ObjectID();
      case 10: return new ENUMERATED();
      case 12: return new UTF8String();
      case 16: return new SEQUENCE();
      case 17: return new SET();
      case 18: return new NumericString();
      case 19: return new PrintableString();
      case 20: return new T61String();
      case 22: return new IA5String();
      case 23: return new UTCTime();
      case 24: return new GeneralizedTime();
      case 26: return new VisibleString();
      case 27: return new GeneralString();
      case 28: return new UniversalString();
      case 30: return new BMPString();
      default: return null;
    }
  }

  /**
   * A marker for end-of-contents octets, compared by identity; readObject never returns it.
   */
  private static final ASN1Object EOC = new NULL();

  static ASN1Object readObject(InputStream in) throws IOException, CodingException {
    ASN1Object o = readObjectOrEOC(in);
    if (o == EOC)
      throw new CodingException("Unexpected end-of-contents octets");
    return o;
  }

  static int readByte(InputStream in) throws IOException, CodingException {
    int b = in.read();
    if (b < 0)
      throw new CodingException("Unexpected end of encoding");
    return b;
  }

  static int readTagNumber(InputStream in, int first) throws IOException, CodingException {
    int tag = first & 0x1f;
    if (tag == 0x1f) {
      tag = 0;
      int b;
      do {
        b = readByte(in);
        // Seven bits per octet, high bit set on all but the last.
        tag = (tag << 7) | (b & 0x7f);
      } while ((b & 0x80) != 0);
    }
    return tag;
  }

  /** Returns the length, or -1 for the indefinite form. */
  static int readLength(InputStream in) throws IOException, CodingException {
    int b = readByte(in);
    if (b < 0x80)
      return b;
    if (b == 0x80)
      return -1;
    int n = b & 0x7f;
    // More than four length octets cannot fit an int; four may still overflow to a negative value,
    // caught below.
    if (n > 4)
      throw new CodingException("Length too large");
    int length = 0;
    for (int i = 0; i < n; i++)
      length = (length << 8) | readByte(in);
    if (length < 0)
      throw new CodingException("Negative length");
    return length;
  }

  static byte[] readFully(InputStream in, int length) throws IOException, CodingException {
    byte[] b = new byte[length];
    int off = 0;
    while (off < length) {
      // A read may return fewer octets than asked, so this loops until the length is met or the
      // stream ends.
      int n = in.read(b, off, length - off);
      if (n < 0)
        throw new CodingException("Encoding truncated: " + (length - off) + " of " + length
            + " content octets missing");
      off += n;
    }
    return b;
  }

  private static ASN1Object readObjectOrEOC(InputStream in) throws IOException, CodingException {
    int first = in.read();
    if (first < 0)
      throw new CodingException("Unexpected end of encoding");
    int tagClass = first & 0xc0;
    boolean cons = (first & 0x20) != 0;
    int tag = readTagNumber(in, first);
    int length = readLength(in);
    // The octets 00 00 are end-of-contents; readObject rejects them outside indefinite contents.
    if (first == 0 && length == 0)
      return EOC;
    if (!cons) {
      if (length < 0)
        throw new CodingException("Indefinite length for a primitive encoding");
      return primitive(tagClass, tag, readFully(in, length));
    }
    Vector components = new Vector();
    if (length >= 0) {
      ByteArrayInputStream sub = new ByteArrayInputStream(readFully(in, length));
      // Reads components until the definite content is used up; one running past it fails as
      // truncated.
      while (sub.available() > 0)
        components.addElement(readObject(sub));
    } else {
      // Indefinite form: components up to the end-of-contents octets.
      for (ASN1Object o = readObjectOrEOC(in); o != EOC; o = readObjectOrEOC(in))
        components.addElement(o);
    }
    return constructed(tagClass, tag, components, length < 0);
  }

  private static ASN1Object primitive(int tagClass, int tag, byte[] content)
      throws CodingException {
    // Context specific and other non-universal tags keep their raw content octets.
    if (tagClass != ASN.UNIVERSAL)
      return new CON_SPEC(tag, tagClass, content);
    ASN type = ASN.universalType(tag);
    ASN1Object o = (type == null) ? null : create(type);
    // A constructed universal type such as SEQUENCE or SET given a primitive encoding is kept as
    // UNKNOWN.
    if (o == null || o.constructed)
      return new UNKNOWN(tag, content);
    o.decode(content);
    return o;
  }

  private static ASN1Object constructed(int tagClass, int tag, Vector components,
      boolean indefinite) throws CodingException {
    if (tagClass != ASN.UNIVERSAL)
      return new CON_SPEC(tag, tagClass, components, indefinite);
    ASN type = ASN.universalType(tag);
    ASN1Object o = (type == null) ? null : create(type);
    if (o instanceof ConstructedType) {
      for (int i = 0; i < components.size(); i++)
        ((ConstructedType) o).addComponent((ASN1Object) components.elementAt(i));
      // Keeps the length form read, so the object re-encodes in the same form.
      o.indefinite_length = indefinite;
      return o;
    }
    if (o == null)
      throw new CodingException("Unsupported constructed universal tag " + tag);
    // a constructed string: the value is the concatenation of its segments
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int i = 0; i < components.size(); i++) {
      ASN1Object segment = (ASN1Object) components.elementAt(i);
      // Each segment must be a primitive universal element.
      if (segment.constructed || segment instanceof CON_SPEC)
        throw new CodingException("Invalid segment in constructed " + type);
      // BIT_STRING segments contribute their values; other strings their content octets as
      // re-encoded.
      if (o instanceof BIT_STRING) {
        byte[] bits = (byte[]) segment.getValue();
        b.write(bits, 0, bits.length);
      } else {
        try {
          segment.encode(b);
        } catch (IOException ex) {
          throw new CodingException(ex.getMessage(), ex);
        }
      }
    }
    if (o instanceof BIT_STRING) {
      ((BIT_STRING) o).setValue(b.toByteArray());
    } else {
      o.decode(b.toByteArray());
    }
    return o;
  }
}
