/*
 * Parses an encoded policy certificate into its fields. The outer sequence holds a signed body, a
 * signature algorithm and the signature bits. The body holds, in fixed order, the version, owner,
 * issuer, signature algorithm, serial number, validity and attributes, and may add an issuer
 * unique ID and extensions. Both constructors end in parse(), which fills the fields and the
 * inherited attributeMap; the getters read those fields afterward. The encoded output comes from
 * the stored ASN1 trees, not from the parsed fields.
 */
package com.solrator.toolkit.x509.policies;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

final class ModernPolicyCertificate extends AttributeCertificateBase {
  /**
   * Whole outer structure; parse() replaces it with a definite-length copy of itself.
   */
  private ASN1 certificate;
  /**
   * Signed body, component 0 of the outer sequence; getEncodedInfo returns its bytes.
   */
  private ASN1 policyCert          = null;
  private AlgorithmID certSignatureAlgorithm  = null;
  private byte[] signatureValue          = null;

  /**
   * Holds the encoded integer plus one, so an encoded 0 becomes version 1.
   */
  private int version             = 1;
  private Name owner               = null;
  private Name issuer              = null;
  private AlgorithmID signatureAlgorithm  = null;
  private BigInteger serialNumber         = null;
  private ChoiceOfTime notBefore          = null;
  private ChoiceOfTime notAfter           = null;
  private BIT_STRING issuerUniqueId;
  private X509Extensions extensions    = null;

  /**
   * Cleared only at the end of a parse that threw nothing.
   */
  private boolean parsePending         = true;

  /**
   * Coding errors from wrapping or parsing surface as CertificateException with the same message.
   */
  ModernPolicyCertificate(byte[] cert) throws CertificateException {
    issuerUniqueId = null;

    if (cert == null) {
      throw new CertificateException("No AttributeCertificate provided");
    }

    try {
      certificate = new ASN1(cert);

      if (certificate != null) {
        parse();
      }
    } catch (CodingException e1) {
      throw new CertificateException(e1.getMessage());
    }
  }

  /**
   * Rejects null with IllegalArgumentException before decode runs, so decode's own null check is
   * not reached from here.
   */
  ModernPolicyCertificate(ASN1Object cert) throws CodingException {
    issuerUniqueId = null;
    if (cert == null) {
      throw new IllegalArgumentException("'obj' cannot be null");
    }

    decode(cert);
  }

  byte[] getEncoded() {
    return encode();
  }

  String getTypeName() {
    return "entrustPolicyCertificate";
  }

  /**
   * Any exception from parse, including CertificateException, is rethrown as CodingException
   * carrying its toString text.
   */
  public void decode(ASN1Object obj) throws CodingException {
    if (obj == null) {
      throw new CodingException("Certificate is null.");
    }

    certificate = new ASN1(obj);

    try {
      if (certificate != null) {
        parse();
      }
    } catch (Exception e1) {
      throw new CodingException(e1.toString());
    }
  }

  private void parse() throws CertificateException {
    try {
      ASN1Object topOfCert = certificate.toASN1Object();
      // Turns off indefinite-length encoding throughout the tree before it is rewrapped, so the
      // bytes later produced from certificate and policyCert use definite lengths.
      topOfCert.setIndefiniteRecursive(false);
      certificate = new ASN1(topOfCert);
      policyCert = new ASN1(certificate.getComponentAt(0));
      certSignatureAlgorithm = new AlgorithmID(certificate.getComponentAt(1));
      signatureValue = (byte[])((BIT_STRING) certificate.getComponentAt(2)).getValue();

      // Example: an encoded version of 1 gives version 2.
      version = ((BigInteger) ((INTEGER) policyCert.getComponentAt(0)).getValue()).intValue() + 1;
      parseOwner((SEQUENCE) policyCert.getComponentAt(1));
      parseIssuer((SEQUENCE) policyCert.getComponentAt(2));

      signatureAlgorithm = new AlgorithmID(policyCert.getComponentAt(3));
      serialNumber = (BigInteger) policyCert.getComponentAt(4).getValue();

      ASN1 validity = new ASN1(policyCert.getComponentAt(5));
      notBefore = new ChoiceOfTime(validity.getComponentAt(0));
      notAfter = new ChoiceOfTime(validity.getComponentAt(1));

      ASN1 attrs = new ASN1(policyCert.getComponentAt(6));
      int numAttrs = attrs.countComponents();

      // Capacity is about 1.5 times the attribute count, e.g. 4 attributes give 6; with the
      // default load factor of 0.75, 6 × 0.75 = 4.5 slots, so all four fit without a resize.
      attributeMap = new HashMap(numAttrs + numAttrs / 2);

      // Each attribute is a sequence of a type OID and a SET of values; the values are copied into
      // an array for Attribute, and a repeated type replaces the earlier entry.
      for(int attrIndex = 0; attrIndex < numAttrs; ++attrIndex) {
        ASN1Object attr = attrs.getComponentAt(attrIndex);
        ObjectID attrType = (iaik.asn1.ObjectID) attr.getComponentAt(0);
        SET attrSet = (SET) attr.getComponentAt(1);
        ASN1Object[] attrObjs = new ASN1Object[attrSet.countComponents()];

        for(int setIndex = 0; setIndex < attrSet.countComponents(); ++setIndex) {
          attrObjs[setIndex] = attrSet.getComponentAt(setIndex);
        }

        Attribute asn1Attr = new Attribute(attrType, attrObjs);
        attributeMap.put(attrType, asn1Attr);
      }

      // With eight body components, slot 7 is read as the issuer unique ID if it is a BIT STRING
      // or as extensions if it is a SEQUENCE; any other type is ignored.
      if (policyCert.countComponents() == 8) {
        ASN1Object obj = policyCert.getComponentAt(7);
        if (obj.getAsnType() == ASN.BIT_STRING) {
          issuerUniqueId = (BIT_STRING) obj;
        }
        if (obj.getAsnType() == ASN.SEQUENCE) {
          extensions = new X509Extensions(obj);
        }
      }

      // With nine components only slot 8 is read, as extensions; slot 7 is not examined. Any other
      // count leaves both fields null.
      if (policyCert.countComponents() == 9) {
        ASN1Object obj = policyCert.getComponentAt(8);
        if (obj.getAsnType() == ASN.SEQUENCE) {
          extensions = new X509Extensions(obj);
        }
      }

    } catch (CodingException e1) {
      throw new CertificateException(e1.getMessage());
    } catch (X509ExtensionException e1) {
      throw new CertificateException(e1.getMessage());
    }

    parsePending = false;
  }

  /**
   * An empty sequence leaves owner null. Otherwise the first component must be context-specific:
   * tag [0] holds names plus an integer but sets no owner, tag [1] holds GeneralNames whose first
   * entry sets owner if it is a directory name, and tag [2] is accepted with nothing set. Other
   * tags and untagged values throw.
   */
  private void parseOwner(SEQUENCE owner) throws CodingException, CertificateException {
    if (owner.countComponents() == 0) {
      return;
    }

    GeneralNames generalNames = null;
    ASN1Object tmp = owner.getComponentAt(0);
    if (tmp.isA(ASN.CON_SPEC)) {
      if (tmp.getAsnType().getTag() == 0) {
        SEQUENCE base = ((SEQUENCE)tmp.getValue());
        ASN1Object name = base.getComponentAt(0);
        generalNames = new GeneralNames(name);
        INTEGER level = ((INTEGER) base.getComponentAt(1));
      } else if (tmp.getAsnType().getTag() == 1) {
        SEQUENCE base = (SEQUENCE)tmp.getValue();
        generalNames = new GeneralNames(base);
          if (generalNames != null) {
            // Only the first name is examined.
            GeneralName name = (GeneralName) generalNames.getNames().nextElement();
            if (name.getType() == GeneralName.directoryName) {
              this.owner = (Name) name.getName();
            }
          }
      } else if (tmp.getAsnType().getTag() == 2) {
        ;
      } else {
        throw new CertificateException("Owner name invalid");
      }
    } else {
      throw new CertificateException("Owner name is improperly formatted");
    }
  }

  /**
   * A context-specific first component must be tag [0], whose inner sequence starts with the
   * names; an untagged first component is itself the GeneralNames. Either way, issuer is set only
   * when the first name is a directory name.
   */
  private void parseIssuer(SEQUENCE issuer) throws CodingException, CertificateException {
    GeneralNames generalNames = null;
    ASN1Object tmp = issuer.getComponentAt(0);

    if (tmp.isA(ASN.CON_SPEC)) {
      if (tmp.getAsnType().getTag() == 0) {
        SEQUENCE base = ((SEQUENCE) tmp.getValue());
        ASN1Object name = base.getComponentAt(0);
        generalNames = new GeneralNames(name);
        INTEGER level = (INTEGER) base.getComponentAt(1);
      } else {
        throw new CertificateException("Issuer name invalid");
      }
    } else {
      tmp = issuer.getComponentAt(0);
      generalNames = new GeneralNames(tmp);
    }

    if (generalNames != null) {
      GeneralName name = (GeneralName) generalNames.getNames().nextElement();
      if (name.getType() == GeneralName.directoryName) {
        this.issuer = (Name) name.getName();
      }
    }
  }

  Name getIssuer() {
    return issuer;
  }

  Name getSubject() {
    return owner;
  }

  /**
   * Null when validity was never parsed.
   */
  Date getNotBefore() {
    return notBefore == null?null:notBefore.getDate();
  }

  Date getNotAfter() {
    return notAfter == null?null:notAfter.getDate();
  }

  X509Extensions getExtensions() {
    return extensions == null?null:extensions;
  }

  public ASN1Object toASN1Object() {
    return certificate.toASN1Object();
  }

  /**
   * Version is always printed; other fields appear only when set. Attribute types follow HashMap
   * iteration order, which is unspecified.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append(new StringBuffer().append("Version: ").append(version).append("\n").toString());

    if (serialNumber != null) {
      buffer.append(new StringBuffer().append("Serial number: ").append(serialNumber).append("\n").toString());
    }

    if (signatureAlgorithm != null) {
      buffer.append(new StringBuffer().append("Signature algorithm: ").append(signatureAlgorithm).append("\n").toString());
    }

    if (owner != null) {
      buffer.append(new StringBuffer().append("Owner: ").append(owner).append("\n").toString());
    }

    if (issuer != null) {
      buffer.append(new StringBuffer().append("Issuer: ").append(issuer).append("\n").toString());
    }

    if (notBefore != null) {
      buffer.append(new StringBuffer().append("Valid not before: ").append(notBefore).append("\n").toString());
    }

    if (notAfter != null) {
      buffer.append(new StringBuffer().append("      not after:  ").append(notAfter).append("\n").toString());
    }

    if (issuerUniqueId != null) {
      buffer.append(new StringBuffer().append("Issuer Unique ID: ").append(issuerUniqueId).append("\n").toString());
    }

    if (extensions != null) {
      buffer.append(extensions);
    }

    if (attributeMap != null) {
      buffer.append(new StringBuffer().append("Attributes: ").append(attributeMap.size()).append("\n").toString());
      int i1 = 0;
      Iterator iter = attributeMap.keySet().iterator();
      while (iter.hasNext()) {
        ObjectID attributeType = (ObjectID) iter.next();
        buffer.append(new StringBuffer().append("Attribute ").append(i1).append(": ").append(attributeType.toString()).append("\n").toString());
        ++i1;
      }
    }
    return buffer.toString();
  }

  private byte[] encode() {
    return certificate.toByteArray();
  }

  private byte[] encodeTbs() {
    return policyCert.toByteArray();
  }

  /**
   * Body bytes only, without the outer signature algorithm and value.
   */
  byte[] getEncodedInfo() {
    return encodeTbs();
  }

  /**
   * The algorithm from inside the body (component 3), not certSignatureAlgorithm from outer
   * component 1.
   */
  AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  byte[] getSignatureValue() {
    return signatureValue;
  }
}
