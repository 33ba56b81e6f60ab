package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.attr.AttributeCertificate;

import java.security.cert.CertificateException;

/** The event certificate of a partition: an attribute certificate holding the EntrustEventList. */
public class EntrustEventCertificate {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.15", "entrustEventCertificate");

    private AttributeCertificate eventCertificate;

    public EntrustEventCertificate(AttributeCertificate eventCertificate) {
        this.eventCertificate = eventCertificate;
    }

    /**
     * A parsing failure is rethrown as CodingException with its cause kept. Callers can then treat
     * a bad event certificate like any other decoding error.
     */
    public EntrustEventCertificate(ASN1Object obj) throws CodingException {
        try {
            eventCertificate = new AttributeCertificate(obj);
        } catch (CertificateException e) {
            throw new CodingException("Invalid event certificate: " + e.getMessage(), e);
        }
    }

    public AttributeCertificate getEventCertificate() {
        return eventCertificate;
    }

    public ASN1Object toASN1Object() {
        return eventCertificate.toASN1Object();
    }
}
