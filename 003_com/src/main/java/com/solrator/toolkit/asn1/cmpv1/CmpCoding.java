package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.GeneralName;
import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

/**
 * Shared coding steps of the CMP, CRMF and Entrust general message structures: tagged fields,
 * certificate sequences, free text.
 */
public final class CmpCoding {

    /**
     * The class has only static helpers and is never instantiated.
     */
    private CmpCoding() {
    }

    /** The component of a SEQUENCE tagged [tag], or null. */
    public static CON_SPEC tagged(ASN1Object seq, int tag) {
        // Every component is scanned, so the first [tag] is found at any position. Untagged
        // components are skipped.
        for (int i = 0; i < seq.countComponents(); i++) {
            ASN1Object c = seq.getComponentAt(i);
            if (c instanceof CON_SPEC && c.getAsnType().getTag() == tag)
                return (CON_SPEC) c;
        }
        return null;
    }

    /** The value of an explicitly tagged field [tag], or null. */
    public static ASN1Object explicit(ASN1Object seq, int tag) {
        CON_SPEC c = tagged(seq, tag);
        // An explicit tag wraps one inner object, which is returned without the tag.
        return c == null ? null : (ASN1Object) c.getValue();
    }

    /** The value of an implicitly tagged field [tag] of the given universal type, or null. */
    public static ASN1Object implicit(ASN1Object seq, int tag, ASN type) throws CodingException {
        CON_SPEC c = tagged(seq, tag);
        if (c == null)
            return null;
        // The tag alone does not give the type of an implicitly tagged field, so the type is set
        // before the value is read.
        c.forceImplicitlyTagged(type);
        return (ASN1Object) c.getValue();
    }

    /** The untagged components of a SEQUENCE, in order. */
    public static ASN1Object[] plain(ASN1Object seq) {
        java.util.List l = new java.util.ArrayList();
        for (int i = 0; i < seq.countComponents(); i++)
            if (!(seq.getComponentAt(i) instanceof CON_SPEC))
                l.add(seq.getComponentAt(i));
        // The original order is kept, so index 0 is the first untagged field.
        return (ASN1Object[]) l.toArray(new ASN1Object[l.size()]);
    }

    public static ASN1Object toAsn1(GeneralName name) {
        try {
            return name.toASN1Object();
        } catch (CodingException e) {
            // The checked exception is rethrown unchecked, so the toASN1Object methods need not
            // declare it.
            throw new IllegalArgumentException("Cannot encode the general name " + name + ": " + e.getMessage());
        }
    }

    public static SEQUENCE certificates(X509Certificate[] certs) {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < certs.length; i++)
            seq.addComponent(certs[i].toASN1Object());
        return seq;
    }

    public static X509Certificate[] certificates(ASN1Object seq) throws CodingException {
        // Null gives null, so an absent optional field stays null rather than becoming an empty
        // array.
        if (seq == null)
            return null;
        X509Certificate[] certs = new X509Certificate[seq.countComponents()];
        for (int i = 0; i < certs.length; i++)
            certs[i] = certificate(seq.getComponentAt(i));
        return certs;
    }

    public static X509Certificate certificate(ASN1Object obj) throws CodingException {
        if (obj == null)
            return null;
        try {
            return new X509Certificate(obj);
        } catch (CertificateException e) {
            // The parse failure is rethrown as a CodingException, so the decoding constructors
            // raise one exception type.
            throw new CodingException("Invalid certificate: " + e.getMessage(), e);
        }
    }

    /** PKIFreeText ::= SEQUENCE OF UTF8String */
    public static SEQUENCE freeText(String[] text) {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < text.length; i++)
            seq.addComponent(new UTF8String(text[i]));
        return seq;
    }

    public static String[] freeText(ASN1Object seq) {
        if (seq == null)
            return null;
        String[] text = new String[seq.countComponents()];
        for (int i = 0; i < text.length; i++)
            text[i] = String.valueOf(seq.getComponentAt(i).getValue());
        return text;
    }
}
