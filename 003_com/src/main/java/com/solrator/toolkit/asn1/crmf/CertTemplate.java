package com.solrator.toolkit.asn1.crmf;

import com.solrator.toolkit.asn1.cmpv1.CmpCoding;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Name;
import iaik.x509.PublicKeyInfo;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;

/**
 * CertTemplate ::= SEQUENCE { version [0] INTEGER OPTIONAL, ..., subject [5] Name OPTIONAL,
 * publicKey [6] SubjectPublicKeyInfo OPTIONAL, ..., extensions [9] Extensions OPTIONAL } (RFC 4211,
 * implicit tags). The fields the toolkit fills: version, subject, public key and extensions.
 */
public class CertTemplate {

    /**
     * -1 marks the version as absent. toASN1Object writes it only when it is 0 or more, so version
     * 0 is still sent.
     */
    private int version = -1;
    private Name subject;
    private PublicKey publicKey;
    private X509Extensions extensions;

    public CertTemplate() {
    }

    public CertTemplate(ASN1Object obj) throws CodingException {
        // Each field is found by its context tag, so absent optional fields keep their defaults.
        ASN1Object v = CmpCoding.implicit(obj, 0, ASN.INTEGER);
        if (v != null)
            version = ((BigInteger) v.getValue()).intValue();
        // Name is a CHOICE, so its tag is explicit and the Name is the tagged content itself
        // rather than an implicit retag.
        CON_SPEC s = CmpCoding.tagged(obj, 5);
        if (s != null)
            subject = new Name((ASN1Object) s.getValue());
        ASN1Object k = CmpCoding.implicit(obj, 6, ASN.SEQUENCE);
        if (k != null) {
            try {
                // The retagged SEQUENCE is re-encoded so the key parser can read it as
                // SubjectPublicKeyInfo. A key it cannot read becomes a CodingException.
                publicKey = PublicKeyInfo.getPublicKey(DerCoder.encode(k));
            } catch (InvalidKeyException e) {
                throw new CodingException("Invalid public key: " + e.getMessage(), e);
            }
        }
        ASN1Object e = CmpCoding.implicit(obj, 9, ASN.SEQUENCE);
        if (e != null) {
            try {
                extensions = new X509Extensions(e);
            } catch (X509ExtensionException ex) {
                throw new CodingException("Invalid extensions: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Turns the key's X.509 encoding back into an ASN1Object so it can be embedded.
     * POPOSigningKeyInput shares it, so both write keys the same way.
     */
    static ASN1Object publicKeyInfo(PublicKey key) {
        try {
            return DerCoder.decode(key.getEncoded());
        } catch (CodingException e) {
            throw new IllegalArgumentException("Cannot encode the public key: " + e.getMessage());
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setSubject(Name subject) {
        this.subject = subject;
    }

    public Name getSubject() {
        return subject;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setExtensions(X509Extensions extensions) {
        this.extensions = extensions;
    }

    public void addExtension(V3Extension extension) throws X509ExtensionException {
        if (extensions == null)
            extensions = new X509Extensions();
        extensions.addExtension(extension);
    }

    public X509Extensions getExtensions() {
        return extensions;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        if (version >= 0)
            seq.addComponent(new CON_SPEC(0, new INTEGER(version), true));
        if (subject != null)
            seq.addComponent(new CON_SPEC(5, subject.toASN1Object()));
        if (publicKey != null)
            seq.addComponent(new CON_SPEC(6, publicKeyInfo(publicKey), true));
        if (extensions != null) {
            try {
                seq.addComponent(new CON_SPEC(9, extensions.toASN1Object(), true));
            } catch (X509ExtensionException e) {
                throw new IllegalArgumentException("Cannot encode the extensions: " + e.getMessage());
            }
        }
        return seq;
    }
}
