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
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

//
// Package-private attribute certificate parsed from its ASN.1 encoding.
//
final class AttributeCertificate2 extends AttributeCertificateBase {

    // Cached value for the whole tree.
    private transient ASN1 asn1Root;

    /**
     * The fields below are filled by parse(); each stays null when its part of the encoding is
     * absent.
     */
    private ASN1 certificateInfo = null;
    private AlgorithmID signatureAlgorithm = null;
    private byte [] signatureValue = null;
    /**
     * The version is never read from the encoding, so it always reports 1.
     */
    private int version = 1;
    private Name subjectName = null;
    private Name issuerName = null;
    private BigInteger serialNumber = null;
    private ChoiceOfTime notBefore = null, notAfter = null;
    private BIT_STRING issuerUniqueId = null;
    private X509Extensions extensions = null;

    // Set to false once parsing has run.
    private boolean unparsed = true;

    /////////////////
    // Constructor //
    /////////////////

    //
    // Constructor.
    //
    AttributeCertificate2(byte [] asn) throws CertificateException {
        // Parsing runs inside the constructor, so a successfully built object is always fully
        // parsed.
        if (asn == null) {
            throw new CertificateException("No AttributeCertificate provided");
        }
        try {
            asn1Root = new ASN1(asn);
            if (asn1Root != null) {
                parse();
            }
        } catch (CodingException e) {
            // Only the message is kept; the original CodingException is not chained.
            throw new CertificateException(e.getMessage());
        }
    }

    //
    // Constructor.
    //
    AttributeCertificate2(ASN1Object obj) throws CodingException {
        // This path throws CodingException on bad input, while the byte-array constructor maps it
        // to CertificateException.
        if (obj == null) {
            throw new IllegalArgumentException("'obj' cannot be null");
        }
        decode(obj);
    }

    //////////////////////////////////
    // Encoding functions           //
    //////////////////////////////////

    //
    // Returns the encoded form of this AttributeCertificate2.
    //
    byte [] getEncoded() {
        return getDerEncoding();
    }

    //
    // Type name.
    //
    String getTypeName() {
        return AttributeCertificateBase.attributeCertificateName;
    }

    //
    // Initializes this attribute certificate from an ASN.1 object.
    //
    public void decode(ASN1Object obj) throws CodingException {

        if (obj == null) {
            throw new CodingException("AttributeCertificate is null.");
        }

        asn1Root = new ASN1(obj);

        try  {
            if (asn1Root != null) {
                parse();
            }
        } catch (Exception e) {
            // Any parse failure, including a CertificateException or a ClassCastException from an
            // unexpected structure, is rewrapped as CodingException.
            throw new CodingException(e.toString());
        }
    }

    //////////////////
    // Parsing      //
    //////////////////

    private void parse() throws CertificateException {
        try {
            // Fix internal representation.
            ASN1Object obj = asn1Root.toASN1Object();
            // Indefinite-length encodings are switched to definite length before the tree is
            // rebuilt, so later re-encoding through getDerEncoding is definite.
            obj.setIndefiniteRecursive(false);
            asn1Root = new ASN1(obj);

            // AttributeCertificate is a sequence of three elements.
            certificateInfo = new ASN1(asn1Root.getComponentAt(0));
            signatureAlgorithm = new AlgorithmID(asn1Root.getComponentAt(1));
            // signature is encoded inside a BIT STRING
            BIT_STRING sig_field = (BIT_STRING)asn1Root.getComponentAt(2);
            signatureValue = (byte [])sig_field.getValue();

            // The first ASN1Object holds the owner of this certificate,
            // wrapped inside a context specific tag.
            ASN1Object issuerAndSerial = certificateInfo.getComponentAt(0);
            // Tag [0] carries the holder's issuer and serial number, and tag [1] carries a subject
            // name. With tag [0] the names are decoded only for validation and are not stored, so
            // getSubject stays null.
            if (issuerAndSerial.isA(ASN.CON_SPEC)) {
                if ((issuerAndSerial.getAsnType().getTag() == 0)) {
                    // issuer names and serial number of the owner's certificate
                    SEQUENCE certId  = (SEQUENCE)issuerAndSerial.getValue();
                    ASN1Object holder = certId.getComponentAt(0);
                    GeneralNames issuername = new GeneralNames(holder);
                    // Issuer serial certificate number ignored
                    INTEGER serial = (INTEGER)certId.getComponentAt(1);
                } else if (issuerAndSerial.getAsnType().getTag() == 1) {
                    // Owner given as a subject name.
                    subjectName = new Name((ASN1Object)issuerAndSerial.getValue());
                }
            }

            // The second ASN1Object holds the certificate issuer name.
            ASN1Object idr = certificateInfo.getComponentAt(1);
            // The issuer is parsed as a plain Name, not as GeneralNames.
            issuerName = new Name(idr);

            // The third ASN1Object holds the attribute certificate serial number.
            serialNumber = (BigInteger)certificateInfo.getComponentAt(2).getValue();
            // The fourth ASN1Object holds the attribute certificate validity interval.
            ASN1 validity = new ASN1(certificateInfo.getComponentAt(3));
            notBefore = new ChoiceOfTime(validity.getComponentAt(0));
            notAfter = new ChoiceOfTime(validity.getComponentAt(1));
            // The fifth ASN1Object holds the attributes of this object.
            ASN1 attrBag = new ASN1(certificateInfo.getComponentAt(4));
            // get the number of attributes to allocate a good
            // initial size for the map
            int attrCount = attrBag.countComponents();
            // initial capacity of one and a half times the attribute count
            attributeMap = new HashMap(attrCount + attrCount / 2);
            for (int i = 0; i < attrCount; ++i) {
                ASN1Object dsaAttr = attrBag.getComponentAt(i);
                // The first element is the id of this attribute (an OID).
                ObjectID dsaAttrOid = (ObjectID)dsaAttr.getComponentAt(0);
                // the second element is a SET with values of this attribute
                SET dsaValues = (SET)dsaAttr.getComponentAt(1);
                // Every value in the SET is kept in order, including an empty SET, which gives an
                // attribute with no values.
                ASN1Object [] values = new ASN1Object[dsaValues.countComponents()];
                for (int j = 0; j < dsaValues.countComponents(); j++) {
                    values[j] = dsaValues.getComponentAt(j);
                }
                // A repeated attribute OID overwrites the earlier entry, so the last one wins.
                attributeMap.put(dsaAttrOid, new Attribute(dsaAttrOid, values));
            }

            // With six components the optional last field is told apart by its ASN.1 type; any
            // other type is ignored.
            if (certificateInfo.countComponents() == 6) {
                // The last ASN1Object holds this attrCert's issuerUniqueID
                // as a BIT STRING or the extensions as a SEQUENCE.
                ASN1Object field = certificateInfo.getComponentAt(5);
                if (field.getAsnType() == ASN.BIT_STRING) {
                    issuerUniqueId = (BIT_STRING)field;
                }
                if (field.getAsnType() == ASN.SEQUENCE) {
                    extensions = new X509Extensions(field);
                }
            }
            // With seven components, index 6 is read as extensions and index 5 is not examined.
            if (certificateInfo.countComponents() == 7) {
                // The last ASN1Object holds this attrCert's extensions
                ASN1Object field = certificateInfo.getComponentAt(6);
                if (field.getAsnType() == ASN.SEQUENCE) {
                    extensions = new X509Extensions(field);
                }
            }
        } catch (CodingException e) {
            // Only CodingException aborts parsing; the fields assigned so far stay set.
            throw new CertificateException(e.getMessage());
        } catch (X509ExtensionException e)  {
            // Extensions that fail to parse are left unset.
        }
        // Set state of unparsed variable.
        unparsed = false;
    }

    ////////////////////////////////////////
    // Get Attribute Certificate Fields   //
    ////////////////////////////////////////
    //
    // Gets the version of the attribute certificate.
    //
    int getVersion() {
        return version;
    }

    //
    // Gets the attribute certificate's serial number.
    //
    BigInteger getSerialNumber() {
        return serialNumber;
    }

    //
    // Gets the issuer (issuer's distinguished name)
    //
    Name getIssuer() {
        return issuerName;
    }

    //
    // Gets the owner subject
    //
    Name getSubject() {
        return subjectName;
    }

    //
    // Gets the "Not Before" field of the validity interval.
    //
    Date getNotBefore() {
        return (null == notBefore) ? null : notBefore.getDate();
    }

    //
    // Gets the "Not after" field of the validity interval.
    //
    Date getNotAfter() {
        return (null == notAfter) ? null : notAfter.getDate();
    }

    //
    // Gets the extensions.
    //
    X509Extensions getExtensions() {
        return (null == extensions) ? null : extensions;
    }

    //
    // Gets the signature algorithm name;
    //
    String getSignatureAlgorithmName() {
        return (null == signatureAlgorithm) ? null : signatureAlgorithm.getName();
    }

    //
    // Returns the AttributeCertificate, as an ASN1Object
    //
    public ASN1Object toASN1Object() {
        // This rebuilds the object from the cached tree taken after the definite-length conversion
        // in parse().
        return asn1Root.toASN1Object();
    }

    public String toString() {
        StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append("Version: " + version + "\n");
        if (serialNumber != null) {
            toStringBuffer.append("Serial number: " + serialNumber + "\n");
        }
        if (signatureAlgorithm != null) {
            toStringBuffer.append("Signature algorithm: " + signatureAlgorithm + "\n");
        }
        if (subjectName != null) {
            toStringBuffer.append("OwnerSubject: " + subjectName + "\n");
        }
        if (issuerName != null) {
            toStringBuffer.append("Issuer: " + issuerName + "\n");
        }
        if (notBefore != null) {
            toStringBuffer.append("Valid not before: " + notBefore + "\n");
        }
        if (notAfter != null) {
            toStringBuffer.append("      not after:  " + notAfter + "\n");
        }
        if (issuerUniqueId != null) {
            toStringBuffer.append("Issuer Unique ID: " + issuerUniqueId + "\n");
        }
        if (attributeMap != null) {
            toStringBuffer.append("Attributes: " + attributeMap.size() + "\n");
            int i = 0;
            // Only attribute OIDs are listed, in HashMap iteration order, which is not the
            // encoding order.
            Iterator it = attributeMap.keySet().iterator();
            while (it.hasNext()) {
                ObjectID oid = (ObjectID)it.next();
                toStringBuffer.append("Attribute " + i + ": " + oid.toString() + "\n");
                i++;
            }
        }
        return toStringBuffer.toString();
    }

    //
    // Special methods to access internal variables.
    //

    byte [] getDerEncoding() {
        // The bytes are re-encoded from the normalized tree and can differ from the input if it
        // used indefinite lengths.
        return asn1Root.toByteArray();
    }

    AlgorithmID getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    byte [] getEncodedInfo() {
        // These are the bytes the signature covers, taken from the normalized tree.
        return certificateInfo.toByteArray();
    }

    byte [] getSignatureValue() {
        return signatureValue;
    }

}
