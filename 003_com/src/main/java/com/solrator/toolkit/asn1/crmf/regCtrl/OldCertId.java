package com.solrator.toolkit.asn1.crmf.regCtrl;

import com.solrator.toolkit.asn1.crmf.AttributeTypeAndValue;
import com.solrator.toolkit.asn1.crmf.CertId;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

/** The oldCertID control: the certificate a request replaces (RFC 4211 6.5). */
public class OldCertId extends AttributeTypeAndValue {

    public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.5.1.5", "id-regCtrl-oldCertID");

    public OldCertId(X509Certificate cert) {
        // The CertId is built from the certificate's issuer and serial number and stored already
        // encoded.
        super(oid, new CertId(cert).toASN1Object());
    }

    /**
     * Decodes a control value of this type back into a CertId.
     */
    public static CertId getCertId(ASN1Object value) throws CodingException {
        return new CertId(value);
    }
}
