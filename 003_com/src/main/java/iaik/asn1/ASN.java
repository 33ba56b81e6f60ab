package iaik.asn1;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An ASN.1 type: tag number and tag class. The universal types are constants, so a decoded
 * object's {@link ASN1Object#getAsnType()} can be compared with them by identity.
 */
public final class ASN {

  public static final int UNIVERSAL = 0x00;
  public static final int APPLICATION = 0x40;
  public static final int CONTEXT_SPECIFIC = 0x80;
  public static final int PRIVATE = 0xC0;

  public static final ASN UNKNOWN = new ASN(0, "UNKNOWN");
  public static final ASN BOOLEAN = new ASN(1, "BOOLEAN");
  public static final ASN INTEGER = new ASN(2, "INTEGER");
  public static final ASN BIT_STRING = new ASN(3, "BIT STRING");
  public static final ASN OCTET_STRING = new ASN(4, "OCTET STRING");
  public static final ASN NULL = new ASN(5, "NULL");
  public static final ASN ObjectID = new ASN(6, "OBJECT ID");
  public static final ASN ENUMERATED = new ASN(10, "ENUMERATED");
  public static final ASN UTF8String = new ASN(12, "UTF8String");
  public static final ASN SEQUENCE = new ASN(16, "SEQUENCE");
  public static final ASN SET = new ASN(17, "SET");
  public static final ASN NumericString = new ASN(18, "NumericString");
  public static final ASN PrintableString = new ASN(19, "PrintableString");
  public static final ASN T61String = new ASN(20, "T61String");
  public static final ASN IA5String = new ASN(22, "IA5String");
  public static final ASN UTCTime = new ASN(23, "UTCTime");
  public static final ASN GeneralizedTime = new ASN(24, "GeneralizedTime");
  public static final ASN VisibleString = new ASN(26, "VisibleString");
  public static final ASN GeneralString = new ASN(27, "GeneralString");
  public static final ASN UniversalString = new ASN(28, "UniversalString");
  public static final ASN BMPString = new ASN(30, "BMPString");
  /** Stands for any context specific tag: isA(CON_SPEC) holds for every tag number. */
  public static final ASN CON_SPEC = new ASN(0, "CONTEXT SPECIFIC", CONTEXT_SPECIFIC);

  /**
   * Lookup table for universalType. Add each new universal constant here too, or universalType
   * will not find it.
   */
  private static final ASN[] universal = { UNKNOWN, BOOLEAN, INTEGER, BIT_STRING, OCTET_STRING,
      NULL, ObjectID, ENUMERATED, UTF8String, SEQUENCE, SET, NumericString, PrintableString,
      T61String, IA5String, UTCTime, GeneralizedTime, VisibleString, GeneralString,
      UniversalString, BMPString };

  private final int tag;
  private final int tagClass;
  private final String name;

  public ASN(int tag, String name) {
    this(tag, name, UNIVERSAL);
  }

  public ASN(int tag, String name, int tagClass) {
    this.tag = tag;
    this.name = name;
    this.tagClass = tagClass;
  }

  public int getTag() {
    return tag;
  }

  public int getTagClass() {
    return tagClass;
  }

  public String getName() {
    return name;
  }

  /** Returns the universal type constant for a tag number, or null. */
  static ASN universalType(int tag) {
    // Starts at 1, so UNKNOWN is never returned. Tag 0 or an unlisted tag gives null.
    for (int i = 1; i < universal.length; i++) {
      if (universal[i].tag == tag)
        return universal[i];
    }
    return null;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ASN))
      return false;
    ASN other = (ASN) o;
    // The name is ignored. Two ASNs with the same tag and class are equal, so each CON_SPEC's own
    // ASN equals any other of the same tag.
    return tag == other.tag && tagClass == other.tagClass;
  }

  public int hashCode() {
    // The class bits sit above the tag. INTEGER hashes to 2, and context specific [2] to 2 ^
    // 0x8000 = 0x8002.
    return tag ^ (tagClass << 8);
  }

  public String toString() {
    // The context specific name is the same for every tag, so the tag number is printed instead.
    return (tagClass == CONTEXT_SPECIFIC) ? "CONTEXT SPECIFIC[" + tag + "]" : name;
  }

  /**
   * Creates a SET OF from an array (or a Vector) of ASN1Type or ASN1Object elements.
   */
  public static ASN1Object createSetOf(Object components) throws CodingException {
    return fill(new SET(), components);
  }

  /**
   * Creates a SEQUENCE OF from an array (or a Vector) of ASN1Type or ASN1Object elements.
   */
  public static ASN1Object createSequenceOf(Object components) throws CodingException {
    return fill(new SEQUENCE(), components);
  }

  private static ASN1Object fill(ConstructedType c, Object components) throws CodingException {
    // A Vector is read by enumeration. Any other non-null value must be an array, or
    // Array.getLength throws IllegalArgumentException. Null gives an empty container.
    if (components instanceof Vector) {
      for (Enumeration e = ((Vector) components).elements(); e.hasMoreElements();)
        c.addComponent(toObject(e.nextElement()));
    } else if (components != null) {
      int n = Array.getLength(components);
      for (int i = 0; i < n; i++)
        c.addComponent(toObject(Array.get(components, i)));
    }
    return c;
  }

  private static ASN1Object toObject(Object o) throws CodingException {
    if (o instanceof ASN1Object)
      return (ASN1Object) o;
    if (o instanceof ASN1Type)
      return ((ASN1Type) o).toASN1Object();
    // One null or foreign element fails the whole call, and the partly filled container is not
    // returned.
    throw new CodingException("Not an ASN.1 type: " + (o == null ? "null" : o.getClass().getName()));
  }

  /**
   * Parses the components of a SEQUENCE OF or SET OF into an array of the given class. The class
   * implements ASN1Type and has a public no-argument constructor, or a constructor taking an
   * ASN1Object.
   */
  public static Object parseSequenceOf(ASN1Object obj, Class cls) throws CodingException {
    int n = obj.countComponents();
    Object array = Array.newInstance(cls, n);
    for (int i = 0; i < n; i++) {
      ASN1Object component = obj.getComponentAt(i);
      Object element;
      try {
        try {
          // The ASN1Object constructor is preferred. Only when it is missing is the no-argument
          // constructor used, followed by decode.
          element = cls.getConstructor(new Class[] { ASN1Object.class })
              .newInstance(new Object[] { component });
        } catch (NoSuchMethodException ex) {
          element = cls.getDeclaredConstructor().newInstance();
          ((ASN1Type) element).decode(component);
        }
      } catch (java.lang.reflect.InvocationTargetException ex) {
        // Unwraps the constructor's own failure, so the message names the real cause.
        Throwable cause = ex.getTargetException();
        throw new CodingException("Cannot parse " + cls.getName() + ": " + cause, cause);
      } catch (CodingException ex) {
        // A CodingException from decode passes through unchanged instead of being wrapped again.
        throw ex;
      } catch (Exception ex) {
        // Other failures, such as an abstract or inaccessible class or one not implementing
        // ASN1Type, become CodingException.
        throw new CodingException("Cannot parse " + cls.getName() + ": " + ex, ex);
      }
      Array.set(array, i, element);
    }
    return array;
  }
}
