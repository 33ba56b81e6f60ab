package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Name;

/**
 * A certificate definition of a certificate type: EntrustCertDefnInfo ::= SEQUENCE { certDefn
 * EntrustCertInfoId, policyCertDN [0] Name OPTIONAL, policyCert [1] AttributeCertificate OPTIONAL }.
 */
public class EntrustCertDefnInfo {

    private EntrustCertInfoId certdefn;
    private Name policycertdn;
    private ASN1Object policycert;

    public EntrustCertDefnInfo(EntrustCertInfoId certdefn, Name policycertdn, ASN1Object policycert) {
        this.certdefn = certdefn;
        this.policycertdn = policycertdn;
        this.policycert = policycert;
    }

    /**
     * After the required certDefn, every further component is taken as a tagged element. Tag 0
     * gives the policy certificate DN and any other tag gives the policy certificate. Order is not
     * checked, and a later duplicate replaces an earlier one.
     */
    public EntrustCertDefnInfo(ASN1Object obj) throws CodingException {
        certdefn = new EntrustCertInfoId(obj.getComponentAt(0));
        for (int i = 1; i < obj.countComponents(); i++) {
            CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
            if (c.getAsnType().getTag() == 0)
                policycertdn = new Name((ASN1Object) c.getValue());
            else
                policycert = (ASN1Object) c.getValue();
        }
    }

    public EntrustCertInfoId getCertdefn() {
        return certdefn;
    }

    public Name getPolicycertdn() {
        return policycertdn;
    }

    /** The policy certificate (an attribute certificate), or null. */
    public ASN1Object getPolicycert() {
        return policycert;
    }

    /**
     * Optional fields are written in tag order, [0] then [1], and only when non-null.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(certdefn.toASN1Object());
        if (policycertdn != null)
            seq.addComponent(new CON_SPEC(0, policycertdn.toASN1Object()));
        if (policycert != null)
            seq.addComponent(new CON_SPEC(1, policycert));
        return seq;
    }
}
