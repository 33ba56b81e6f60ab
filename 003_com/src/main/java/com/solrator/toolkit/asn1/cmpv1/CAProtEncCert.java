package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

/** The CA protocol encryption certificate of a general message (RFC 2510 5.3.19.1): CAProtEncCertValue ::= Certificate. */
public class CAProtEncCert {

    /**
     * The infoType under which this certificate is carried in an InfoTypeAndValue of a general
     * message.
     */
    public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.4.1", "id-it-caProtEncCert");

    private X509Certificate certificate;

    public CAProtEncCert(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * A null object gives a null certificate, because CmpCoding.certificate passes null through.
     */
    public CAProtEncCert(ASN1Object obj) throws CodingException {
        certificate = CmpCoding.certificate(obj);
    }

    public X509Certificate getCAProtEncCert() {
        return certificate;
    }

    public ASN1Object toASN1Object() {
        return certificate.toASN1Object();
    }
}
