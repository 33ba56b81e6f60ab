package com.solrator.toolkit.asn1.cmpv1.gkm;

import com.solrator.toolkit.asn1.crmf.CertId;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/** The definitions of the certificates a response returns: EntrustCertDefnList ::= SEQUENCE OF EntrustNewCertDefn. */
public class EntrustCertDefnList {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.13", "entrustCertDefnList");

    private EntrustNewCertDefn[] defns;

    public EntrustCertDefnList(EntrustNewCertDefn[] defns) {
        this.defns = defns;
    }

    /**
     * One definition is decoded per component, in order. An empty sequence gives an empty list.
     */
    public EntrustCertDefnList(ASN1Object obj) throws CodingException {
        defns = new EntrustNewCertDefn[obj.countComponents()];
        for (int i = 0; i < defns.length; i++)
            defns[i] = new EntrustNewCertDefn(obj.getComponentAt(i));
    }

    /** The definition of the certificate with this issuer and serial number, or null. */
    public EntrustNewCertDefn getReturnedCertInfo(CertId certId) {
        // Serial number and issuer must both match. The first match wins if two definitions share
        // a CertId, and an empty list always gives null.
        for (int i = 0; i < defns.length; i++) {
            CertId id = defns[i].getCertId();
            if (id.getSerialNumber().equals(certId.getSerialNumber()) && id.getIssuer().equals(certId.getIssuer()))
                return defns[i];
        }
        return null;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < defns.length; i++)
            seq.addComponent(defns[i].toASN1Object());
        return seq;
    }
}
