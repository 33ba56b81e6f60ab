package com.solrator.toolkit.asn1.cmpv1.gkm;

import com.solrator.toolkit.asn1.cmpv1.CmpCoding;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

/** The certificate that verifies event certificates: EntrustEventVerCert ::= Certificate. */
public class EntrustEventVerCert {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.17", "entrustEventVerCert");

    private X509Certificate eventVerCert;

    public EntrustEventVerCert(X509Certificate eventVerCert) {
        this.eventVerCert = eventVerCert;
    }

    public EntrustEventVerCert(ASN1Object obj) throws CodingException {
        // Parsing is left to CmpCoding.certificate. The certificate is re-encoded through its own
        // toASN1Object.
        eventVerCert = CmpCoding.certificate(obj);
    }

    public X509Certificate getEventVerCert() {
        return eventVerCert;
    }

    public ASN1Object toASN1Object() {
        return eventVerCert.toASN1Object();
    }
}
