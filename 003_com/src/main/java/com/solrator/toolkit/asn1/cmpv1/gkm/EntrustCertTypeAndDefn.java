package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/**
 * The certificate definition a request or a returned certificate belongs to, with its type:
 * EntrustCertTypeAndDefn ::= SEQUENCE { certDefnId EntrustCertInfoId, certTypeId EntrustCertInfoId
 * OPTIONAL }.
 */
public class EntrustCertTypeAndDefn {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.12", "entrustCertTypeAndDefn");

    private EntrustCertInfoId certDefnId;
    private EntrustCertInfoId certTypeId;

    public EntrustCertTypeAndDefn(EntrustCertInfoId certDefnId) {
        this.certDefnId = certDefnId;
    }

    /**
     * The definition id is required at position 0. A second component, when present, is the type
     * id. Both are decoded as EntrustCertInfoId.
     */
    public EntrustCertTypeAndDefn(ASN1Object obj) throws CodingException {
        certDefnId = new EntrustCertInfoId(obj.getComponentAt(0));
        if (obj.countComponents() > 1)
            certTypeId = new EntrustCertInfoId(obj.getComponentAt(1));
    }

    public EntrustCertInfoId getCertDefnId() {
        return certDefnId;
    }

    public EntrustCertInfoId getCertTypeId() {
        return certTypeId;
    }

    public void setCertTypeId(EntrustCertInfoId certTypeId) {
        this.certTypeId = certTypeId;
    }

    /**
     * The type id is written only when set, after the definition id, in the order the decoder
     * reads them.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(certDefnId.toASN1Object());
        if (certTypeId != null)
            seq.addComponent(certTypeId.toASN1Object());
        return seq;
    }
}
