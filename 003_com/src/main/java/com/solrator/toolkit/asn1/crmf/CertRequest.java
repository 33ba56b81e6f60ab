package com.solrator.toolkit.asn1.crmf;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/** CertRequest ::= SEQUENCE { certReqId INTEGER, certTemplate CertTemplate, controls Controls OPTIONAL } (RFC 4211). */
public class CertRequest {

    private BigInteger certReqId;
    private CertTemplate certTemplate;
    private Controls controls;

    public CertRequest(BigInteger certReqId, CertTemplate certTemplate) {
        this.certReqId = certReqId;
        this.certTemplate = certTemplate;
    }

    public CertRequest(ASN1Object obj) throws CodingException {
        // Decoding is positional: certReqId, then certTemplate, then Controls if a third component
        // exists.
        certReqId = (BigInteger) obj.getComponentAt(0).getValue();
        certTemplate = new CertTemplate(obj.getComponentAt(1));
        // Any third component is taken as Controls. When there is none, controls stays null.
        if (obj.countComponents() > 2)
            controls = new Controls(obj.getComponentAt(2));
    }

    public BigInteger getCertReqId() {
        return certReqId;
    }

    public CertTemplate getCertTemplate() {
        return certTemplate;
    }

    public void setControls(Controls controls) {
        this.controls = controls;
    }

    public Controls getControls() {
        return controls;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(certReqId));
        seq.addComponent(certTemplate.toASN1Object());
        // Null controls are left out, so a request without them encodes as a two-component
        // sequence.
        if (controls != null)
            seq.addComponent(controls.toASN1Object());
        return seq;
    }
}
