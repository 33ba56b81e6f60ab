package com.solrator.toolkit.asn1.crmf;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

/** CertReqMsg ::= SEQUENCE { certReq CertRequest, pop ProofOfPossession OPTIONAL, regInfo ... OPTIONAL } (RFC 4211). */
public class CertReqMsg {

    private CertRequest certReq;
    private ProofOfPossession pop;

    public CertReqMsg(CertRequest certReq) {
        this.certReq = certReq;
    }

    public CertReqMsg(ASN1Object obj) throws CodingException {
        certReq = new CertRequest(obj.getComponentAt(0));
        // Every ProofOfPossession arm is context-tagged, so only a tagged second component is
        // taken as POP. An untagged one such as regInfo is left unread.
        if (obj.countComponents() > 1 && obj.getComponentAt(1) instanceof CON_SPEC)
            pop = new ProofOfPossession(obj.getComponentAt(1));
    }

    public CertRequest getCertReq() {
        return certReq;
    }

    public ProofOfPossession getPOP() {
        return pop;
    }

    public void setPOP(ProofOfPossession pop) {
        this.pop = pop;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(certReq.toASN1Object());
        // Omitted while unset, since the field is OPTIONAL. regInfo is never written.
        if (pop != null)
            seq.addComponent(pop.toASN1Object());
        return seq;
    }
}
