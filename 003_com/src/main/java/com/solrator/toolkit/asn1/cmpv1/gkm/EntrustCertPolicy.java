package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * The certificate type policy of the user, as the CA sends it: EntrustCertPolicy ::= SEQUENCE {
 * certType EntrustCertInfoId, certDefns SEQUENCE OF EntrustCertDefnInfo }.
 */
public class EntrustCertPolicy {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.9", "entrustCertPolicy");

    private ASN1Object certPolicy;

    /**
     * The policy is kept undecoded, and toASN1Object hands back this same object unchanged.
     */
    public EntrustCertPolicy(ASN1Object obj) {
        certPolicy = obj;
    }

    public ASN1Object getCertPolicy() {
        return certPolicy;
    }

    public ASN1Object toASN1Object() {
        return certPolicy;
    }
}
