package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * CertResponse ::= SEQUENCE { certReqId INTEGER, status PKIStatusInfo, certifiedKeyPair
 * CertifiedKeyPair OPTIONAL, rspInfo OCTET STRING OPTIONAL } (RFC 2510).
 */
public class CertResponse {

    private BigInteger certReqId;
    private PKIStatusInfo status;
    private CertifiedKeyPair certifiedKeyPair;

    public CertResponse(BigInteger certReqId, PKIStatusInfo status) {
        this.certReqId = certReqId;
        this.status = status;
    }

    public CertResponse(ASN1Object obj) throws CodingException {
        certReqId = (BigInteger) obj.getComponentAt(0).getValue();
        status = new PKIStatusInfo(obj.getComponentAt(1));
        // Both optional fields follow the status untagged. An OCTET_STRING at position 2 is
        // therefore rspInfo and is not decoded as a key pair. rspInfo is not kept, so it is absent
        // on re-encoding.
        if (obj.countComponents() > 2 && !(obj.getComponentAt(2) instanceof OCTET_STRING))
            certifiedKeyPair = new CertifiedKeyPair(obj.getComponentAt(2));
    }

    public BigInteger getCertReqId() {
        return certReqId;
    }

    public PKIStatusInfo getStatus() {
        return status;
    }

    public CertifiedKeyPair getCertifiedKeyPair() {
        return certifiedKeyPair;
    }

    public void setCertifiedKeyPair(CertifiedKeyPair certifiedKeyPair) {
        this.certifiedKeyPair = certifiedKeyPair;
    }

    /**
     * The field order is certReqId, status, then the optional key pair, matching the decoder's
     * fixed positions 0, 1 and 2.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(certReqId));
        seq.addComponent(status.toASN1Object());
        if (certifiedKeyPair != null)
            seq.addComponent(certifiedKeyPair.toASN1Object());
        return seq;
    }
}
