package com.solrator.toolkit.asn1.cmpv1.gkm;

import com.solrator.toolkit.asn1.crmf.CertId;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

/** The definition of a returned certificate: EntrustNewCertDefn ::= SEQUENCE { certId CertId, typeAndDefn EntrustCertTypeAndDefn }. */
public class EntrustNewCertDefn {

    private CertId certId;
    private EntrustCertTypeAndDefn typeAndDefn;

    public EntrustNewCertDefn(CertId certId, EntrustCertTypeAndDefn typeAndDefn) {
        this.certId = certId;
        this.typeAndDefn = typeAndDefn;
    }

    /**
     * Both parts are required and read by position: the CertId first, then the type and
     * definition. toASN1Object writes the same order.
     */
    public EntrustNewCertDefn(ASN1Object obj) throws CodingException {
        certId = new CertId(obj.getComponentAt(0));
        typeAndDefn = new EntrustCertTypeAndDefn(obj.getComponentAt(1));
    }

    public CertId getCertId() {
        return certId;
    }

    public EntrustCertTypeAndDefn getTypeAndDefn() {
        return typeAndDefn;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(certId.toASN1Object());
        seq.addComponent(typeAndDefn.toASN1Object());
        return seq;
    }
}
