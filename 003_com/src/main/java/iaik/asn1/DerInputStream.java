package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads a BER/DER encoding element by element. readSequence, readSet and readContextSpecific
 * return a DerInputStream over the contents of the element just entered; it ends (nextTag
 * returns -1) at the end of those contents.
 */
public class DerInputStream extends FilterInputStream {

  /** Octets put back in front of the stream. */
  private byte[] pushback = new byte[0];
  /**
   * Index of the next pushed-back octet; equal to pushback.length when none is left.
   */
  private int pushbackPos;
  /** Content octets left in a definite length element, or -1 when not limited. */
  private long remaining = -1;
  /** Whether this stream is the contents of an indefinite length element. */
  private boolean indefinite;
  /** Whether the end-of-contents octets of an indefinite length element were read. */
  private boolean ended;
  /** The stream over the contents of the element entered last; finished before reading on. */
  private DerInputStream child;

  public DerInputStream(InputStream is) {
    super(is);
  }

  private DerInputStream(DerInputStream parent, int length) {
    // Reads go through the parent, so its own limit and pushback apply too.
    super(parent);
    if (length < 0)
      indefinite = true;
    else
      remaining = length;
    // Registers as the parent's child, so the parent skips the rest of this element before reading
    // on.
    parent.child = this;
  }

  /** Skips what is left of the element entered last, so that reading goes on after it. */
  void finishChild() throws IOException {
    if (child != null) {
      DerInputStream c = child;
      // Cleared first so that finishing cannot come back to the same child.
      child = null;
      c.finish();
    }
  }

  private void finish() throws IOException {
    finishChild();
    if (indefinite) {
      // Indefinite contents end at the end-of-contents octets, which peek consumes.
      while (peek() >= 0)
        skipObject();
    } else {
      // Definite contents: drains the rest so the parent stands right after the element.
      while (read() >= 0)
        ;
    }
  }

  public int read() throws IOException {
    // Pushed-back octets were already counted against remaining when first read.
    if (pushbackPos < pushback.length)
      return pushback[pushbackPos++] & 0xff;
    if (ended || remaining == 0)
      return -1;
    int b = in.read();
    // remaining is -1 when unlimited and then stays so.
    if (b >= 0 && remaining > 0)
      remaining--;
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    int n = 0;
    while (n < len) {
      // Once some octets are read, stops rather than block on the underlying stream; only a read
      // that gets nothing returns -1.
      if (pushbackPos >= pushback.length && remaining != 0 && !ended && n > 0
          && in.available() <= 0)
        break;
      int c = read();
      if (c < 0)
        break;
      b[off + n++] = (byte) c;
    }
    return (n == 0) ? -1 : n;
  }

  public long skip(long n) throws IOException {
    long i = 0;
    // Skips by reading, so the length limit and pushback apply.
    while (i < n && read() >= 0)
      i++;
    return i;
  }

  public int available() throws IOException {
    int a = pushback.length - pushbackPos;
    if (ended || remaining == 0)
      return a;
    int inner = in.available();
    // Never reports octets past the end of this element.
    if (remaining > 0 && inner > remaining)
      inner = (int) remaining;
    return a + inner;
  }

  public boolean markSupported() {
    return false;
  }

  private void unread(byte[] octets) {
    // New octets go in front of the pushed-back octets not yet read.
    byte[] rest = new byte[octets.length + pushback.length - pushbackPos];
    System.arraycopy(octets, 0, rest, 0, octets.length);
    System.arraycopy(pushback, pushbackPos, rest, octets.length, pushback.length - pushbackPos);
    pushback = rest;
    pushbackPos = 0;
  }

  /** Returns the first identifier octet of the next element, or -1 at the end. */
  private int peek() throws IOException {
    finishChild();
    int b = read();
    if (b < 0)
      return -1;
    // Inside indefinite contents, 00 00 ends them; ended then makes every later read return -1.
    if (b == 0 && indefinite) {
      int b2 = read();
      if (b2 == 0) {
        ended = true;
        return -1;
      }
      // A single 0 at the end of the input is pushed back alone.
      unread(b2 < 0 ? new byte[] { 0 } : new byte[] { 0, (byte) b2 });
      return 0;
    }
    unread(new byte[] { (byte) b });
    return b;
  }

  /** Returns the tag number of the next element, or -1 at the end of the contents. */
  public int nextTag() throws IOException {
    int b = peek();
    // Only the low five bits, so any tag of 31 or above reports 31.
    return (b < 0) ? -1 : (b & 0x1f);
  }

  /** Returns true if the next element is context specific tagged. */
  public boolean nextIsContextSpecific() throws IOException {
    int b = peek();
    return b >= 0 && (b & 0xc0) == ASN.CONTEXT_SPECIFIC;
  }

  /** Returns true if the next element is constructed. */
  public boolean nextIsConstructed() throws IOException {
    int b = peek();
    return b >= 0 && (b & 0x20) != 0;
  }

  private int[] readHeader(int expectedTag, boolean constructed) throws IOException {
    finishChild();
    try {
      int first = DerCoder.readByte(this);
      int tag = DerCoder.readTagNumber(this, first);
      // An expected tag must also be of the universal class; -1 accepts any tag and class.
      if (expectedTag >= 0 && ((first & 0xc0) != ASN.UNIVERSAL || tag != expectedTag))
        throw new IOException("Expected tag " + expectedTag + " but found " + tag);
      if (constructed && (first & 0x20) == 0)
        throw new IOException("Expected a constructed encoding for tag " + tag);
      // The identifier octet, the tag number and the length, -1 for the indefinite form.
      return new int[] { first, tag, DerCoder.readLength(this) };
    } catch (CodingException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  public DerInputStream readSequence() throws IOException {
    int[] h = readHeader(16, true);
    return new DerInputStream(this, h[2]);
  }

  public DerInputStream readSet() throws IOException {
    int[] h = readHeader(17, true);
    return new DerInputStream(this, h[2]);
  }

  /** Enters an explicitly tagged element and returns a stream over its contents. */
  public DerInputStream readContextSpecific() throws IOException {
    if (!nextIsContextSpecific())
      throw new IOException("Next element is not context specific");
    int[] h = readHeader(-1, true);
    return new DerInputStream(this, h[2]);
  }

  /**
   * Reads the identifier of an implicitly tagged element and replaces it by the given universal
   * type, so that the next read gets the element as that type.
   *
   * @return the context specific tag number
   */
  public int readContextSpecific(int type) throws IOException {
    if (!nextIsContextSpecific())
      throw new IOException("Next element is not context specific");
    int[] h = readHeader(-1, false);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    boolean cons = (h[0] & 0x20) != 0;
    // Keeps the constructed bit and length. Example: the octets 0x80 0x01 0x05 read with type 2
    // become 0x02 0x01 0x05.
    DerCoder.writeIdentifier(b, ASN.UNIVERSAL, cons, type);
    DerCoder.writeLength(b, h[2]);
    unread(b.toByteArray());
    return h[1];
  }

  private ASN1Object readObject(ASN type) throws IOException {
    finishChild();
    try {
      ASN1Object o = DerCoder.readObject(this);
      // isA decides; a mismatch is reported as an IOException.
      if (!o.isA(type))
        throw new IOException("Expected " + type + " but found " + o.getAsnType());
      return o;
    } catch (CodingException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  public BigInteger readInteger() throws IOException {
    return (BigInteger) readObject(ASN.INTEGER).getValue();
  }

  public boolean readBoolean() throws IOException {
    return ((Boolean) readObject(ASN.BOOLEAN).getValue()).booleanValue();
  }

  public ObjectID readObjectID() throws IOException {
    return (ObjectID) readObject(ASN.ObjectID);
  }

  public byte[] readOctetString() throws IOException {
    return (byte[]) readObject(ASN.OCTET_STRING).getValue();
  }

  public void readNull() throws IOException {
    readObject(ASN.NULL);
  }

  /** Skips the next element. */
  public void skipObject() throws IOException {
    finishChild();
    try {
      DerCoder.readObject(this);
    } catch (CodingException ex) {
      throw new IOException(ex.getMessage());
    }
  }
}
