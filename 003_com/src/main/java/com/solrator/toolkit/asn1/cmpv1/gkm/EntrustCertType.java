package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

/** The certificate type of the user: EntrustCertType ::= EntrustCertInfoId. */
public class EntrustCertType {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.8", "entrustCertType");

    private EntrustCertInfoId certType;

    public EntrustCertType(EntrustCertInfoId certType) {
        this.certType = certType;
    }

    /**
     * The value is an EntrustCertInfoId itself, with no wrapping sequence of its own, so it is
     * decoded and encoded directly.
     */
    public EntrustCertType(ASN1Object obj) throws CodingException {
        certType = new EntrustCertInfoId(obj);
    }

    public EntrustCertInfoId getCertType() {
        return certType;
    }

    public ASN1Object toASN1Object() {
        return certType.toASN1Object();
    }
}
