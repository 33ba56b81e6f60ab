package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * A set of X.509 v3 extensions. Implementation classes are registered per OID; getExtension
 * builds an instance of the registered class from the encoded value.
 */
public class X509Extensions {

  /**
   * Shared by every instance and maps an ObjectID to its implementation Class. Hashtable is
   * synchronized, so register may run alongside lookups.
   */
  private static final Hashtable implementations = new Hashtable();

  static {
    String p = "iaik.x509.extensions.";
    // Names are taken relative to iaik.x509.extensions, e.g. "qualified.QCStatements". A leading
    // "../" means relative to iaik.x509 instead, so "../ocsp/extensions/Nonce" becomes
    // iaik.x509.ocsp.extensions.Nonce.
    String[] classes = { "AuthorityInfoAccess", "AuthorityKeyIdentifier", "BasicConstraints",
        "CRLDistributionPoints", "CRLNumber", "CertificateIssuer", "CertificatePolicies",
        "DeltaCRLIndicator", "ExtendedKeyUsage", "FreshestCRL", "HoldInstructionCode",
        "InvalidityDate", "IssuingDistributionPoint", "KeyUsage", "PrivateKeyUsagePeriod",
        "ReasonCode", "SubjectAltName", "SubjectInfoAccess", "SubjectKeyIdentifier",
        "IssuerAltName", "qualified.QCStatements", "../ocsp/extensions/Nonce",
        "../ocsp/extensions/AcceptableResponses" };
    for (int i = 0; i < classes.length; i++) {
      try {
        String name = classes[i].startsWith("../") ? "iaik.x509." + classes[i].substring(3)
            .replace('/', '.') : p + classes[i];
        Class c = Class.forName(name);
        // Each listed class must have a public static field named oid. The OID is read from that
        // field, not listed here.
        register((ObjectID) c.getField("oid").get(null), c);
      } catch (Exception ex) {
        // A missing class or field makes this class fail to initialize, so no instance can run
        // with a partial registry.
        throw new ExceptionInInitializerError("Cannot register " + classes[i] + ": " + ex);
      }
    }
  }

  /** OID -> encoded Extension (byte[]) or V3Extension, in insertion order. */
  private final Hashtable extensions = new Hashtable();
  /**
   * Holds exactly the keys of extensions, in first-insertion order, because Hashtable keeps no
   * order.
   */
  private final Vector order = new Vector();

  /** Registers the implementation class of an extension. */
  public static void register(ObjectID oid, Class implementation) {
    // A later registration for the same OID replaces the earlier one. From then on it changes what
    // getExtension builds and what counts as supported.
    implementations.put(oid, implementation);
  }

  /** Creates an instance of the class registered for the OID, or null. */
  public static V3Extension create(ObjectID oid) throws X509ExtensionInitException {
    Class c = (Class) implementations.get(oid);
    if (c == null)
      return null;
    try {
      // Needs a public no-argument constructor. The instance stays empty until init is called.
      return (V3Extension) c.getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      throw new X509ExtensionInitException("Cannot create " + c.getName() + ": " + ex);
    }
  }

  public X509Extensions() {
  }

  /**
   * Stores each Extension as its DER encoding and builds nothing yet. A value that does not parse
   * fails only when getExtension asks for it.
   */
  public X509Extensions(ASN1Object obj) throws X509ExtensionException {
    for (int i = 0; i < obj.countComponents(); i++) {
      ASN1Object ext = obj.getComponentAt(i);
      // An Extension needs at least the OID and extnValue. The critical flag is optional between
      // them.
      if (ext.countComponents() < 2 || !(ext.getComponentAt(0) instanceof ObjectID))
        throw new X509ExtensionException("Invalid Extension");
      ObjectID oid = (ObjectID) ext.getComponentAt(0);
      // A repeated OID rejects the whole set rather than keeping either copy.
      if (extensions.containsKey(oid))
        throw new X509ExtensionException("Extension " + oid.getName() + " occurs twice");
      order.addElement(oid);
      extensions.put(oid, DerCoder.encode(ext));
    }
  }

  /** Adds an extension, replacing one of the same type. */
  public void addExtension(V3Extension extension) throws X509ExtensionException {
    ObjectID oid = extension.getObjectID();
    // Replacing an extension keeps its original position.
    if (!extensions.containsKey(oid))
      order.addElement(oid);
    extensions.put(oid, extension);
  }

  public boolean removeExtension(ObjectID oid) {
    order.removeElement(oid);
    return extensions.remove(oid) != null;
  }

  public void removeAllExtensions() {
    order.removeAllElements();
    extensions.clear();
  }

  public boolean hasExtensions() {
    return !extensions.isEmpty();
  }

  public int countExtensions() {
    return extensions.size();
  }

  /** Returns the OIDs of the extensions, in order. */
  public Enumeration listExtensions() {
    return order.elements();
  }

  /**
   * Splits an encoded Extension into its critical flag and extnValue OCTET STRING. An absent flag
   * means false, since DER omits a DEFAULT FALSE.
   */
  private static ASN1Object[] parts(byte[] encoded) throws CodingException {
    ASN1Object ext = DerCoder.decode(encoded);
    boolean critical = false;
    int i = 1;
    if (ext.getComponentAt(1) instanceof BOOLEAN) {
      critical = ((Boolean) ext.getComponentAt(1).getValue()).booleanValue();
      i = 2;
    }
    return new ASN1Object[] { new BOOLEAN(critical), ext.getComponentAt(i) };
  }

  /**
   * Returns the extension of the given type, or null if there is none.
   *
   * @exception X509ExtensionInitException if the extension cannot be built from its encoding
   */
  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    Object e = extensions.get(oid);
    if (e == null)
      return null;
    if (e instanceof V3Extension)
      return (V3Extension) e;
    // The built instance is not stored back, so each call decodes again and returns a new object.
    // OIDs without a registered class fall back to UnknownExtension.
    V3Extension extension = create(oid);
    if (extension == null)
      extension = new UnknownExtension(oid);
    try {
      ASN1Object[] p = parts((byte[]) e);
      extension.setCritical(((Boolean) p[0].getValue()).booleanValue());
      // The OCTET STRING content is itself DER, so it is decoded a second time to reach the
      // extension-specific structure.
      extension.init(DerCoder.decode((byte[]) p[1].getValue()));
    } catch (CodingException | X509ExtensionException | RuntimeException ex) {
      throw new X509ExtensionInitException("Cannot parse extension " + oid.getName() + ": "
          + ex.getMessage());
    }
    return extension;
  }

  /** Returns whether the extension of the given type is critical. */
  public boolean isCritical(ObjectID oid) {
    // An absent OID gives false, and so does an encoding that does not decode.
    Object e = extensions.get(oid);
    if (e instanceof V3Extension)
      return ((V3Extension) e).isCritical();
    try {
      return e != null && ((Boolean) parts((byte[]) e)[0].getValue()).booleanValue();
    } catch (CodingException ex) {
      return false;
    }
  }

  /**
   * Collects dotted OID strings, as java.security.cert.X509Extension expects. The HashSet does not
   * keep the order.
   */
  private Set oids(boolean critical) {
    Set s = new HashSet();
    for (Enumeration e = order.elements(); e.hasMoreElements();) {
      ObjectID oid = (ObjectID) e.nextElement();
      if (isCritical(oid) == critical)
        s.add(oid.getID());
    }
    return s;
  }

  /** Returns the OIDs (as strings) of the critical extensions. */
  public Set getCriticalExtensionOIDs() {
    return oids(true);
  }

  public Set getNonCriticalExtensionOIDs() {
    return oids(false);
  }

  /** Returns whether a critical extension has no registered implementation. */
  public boolean hasUnsupportedCriticalExtension() {
    for (Enumeration e = order.elements(); e.hasMoreElements();) {
      ObjectID oid = (ObjectID) e.nextElement();
      // Support means a class is registered, not that the value parses.
      if (isCritical(oid) && !implementations.containsKey(oid))
        return true;
    }
    return false;
  }

  /** Returns the DER encoded extnValue OCTET STRING of the extension with the given OID. */
  public byte[] getExtensionValue(String oid) {
    // oid is a dotted string. The result is a whole encoded OCTET STRING: a 5-byte value comes
    // back as 7 bytes, tag 04 and length 05 first. Returns null if the OID is unknown or encoding
    // fails.
    ObjectID id = new ObjectID(oid);
    Object e = extensions.get(id);
    if (e == null)
      return null;
    try {
      ASN1Object value = (e instanceof V3Extension)
          ? new OCTET_STRING(DerCoder.encode(((V3Extension) e).toASN1Object()))
          : parts((byte[]) e)[1];
      return DerCoder.encode(value);
    } catch (CodingException | X509ExtensionException ex) {
      return null;
    }
  }

  /**
   * Rebuilds the Extensions SEQUENCE in stored order. Added extensions get a BOOLEAN only when
   * critical, keeping DER's DEFAULT FALSE omission. Decoded ones are copied from their stored
   * encoding.
   */
  public ASN1Object toASN1Object() throws X509ExtensionException {
    SEQUENCE s = new SEQUENCE();
    for (Enumeration en = order.elements(); en.hasMoreElements();) {
      ObjectID oid = (ObjectID) en.nextElement();
      Object e = extensions.get(oid);
      if (e instanceof V3Extension) {
        V3Extension x = (V3Extension) e;
        SEQUENCE ext = new SEQUENCE();
        ext.addComponent(oid);
        if (x.isCritical())
          ext.addComponent(new BOOLEAN(true));
        ext.addComponent(new OCTET_STRING(DerCoder.encode(x.toASN1Object())));
        s.addComponent(ext);
      } else {
        try {
          s.addComponent(DerCoder.decode((byte[]) e));
        } catch (CodingException ex) {
          throw new X509ExtensionException(ex.getMessage());
        }
      }
    }
    return s;
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    for (Enumeration e = order.elements(); e.hasMoreElements();) {
      ObjectID oid = (ObjectID) e.nextElement();
      b.append(oid.getName()).append(isCritical(oid) ? " (critical)" : "").append('\n');
    }
    return b.toString();
  }
}
