package com.solrator.toolkit.asn1.crmf;

import com.solrator.toolkit.asn1.cmpv1.CmpCoding;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralName;
import iaik.x509.PublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.PublicKey;

/**
 * POPOSigningKeyInput ::= SEQUENCE { authInfo CHOICE { sender [0] GeneralName, publicKeyMAC
 * PKMACValue }, publicKey SubjectPublicKeyInfo } (RFC 4211).
 */
public class POPOSigningKeyInput {

    private GeneralName sender;
    private PKMACValue publicKeyMAC;
    private PublicKey publicKey;

    /**
     * Exactly one of sender and publicKeyMAC is set. toASN1Object writes sender whenever it is
     * non-null.
     */
    public POPOSigningKeyInput(GeneralName sender, PublicKey publicKey) {
        this.sender = sender;
        this.publicKey = publicKey;
    }

    public POPOSigningKeyInput(PKMACValue publicKeyMAC, PublicKey publicKey) {
        this.publicKeyMAC = publicKeyMAC;
        this.publicKey = publicKey;
    }

    public POPOSigningKeyInput(ASN1Object obj) throws CodingException {
        ASN1Object authInfo = obj.getComponentAt(0);
        // The CHOICE arm is told by tagging: sender is [0] and publicKeyMAC is an untagged
        // SEQUENCE.
        if (authInfo instanceof CON_SPEC)
            sender = new GeneralName((ASN1Object) authInfo.getValue());
        else
            publicKeyMAC = new PKMACValue(authInfo);
        try {
            // The key is re-encoded to DER so the IAIK parser can read it as SubjectPublicKeyInfo.
            // A bad key becomes a CodingException.
            publicKey = PublicKeyInfo.getPublicKey(DerCoder.encode(obj.getComponentAt(1)));
        } catch (InvalidKeyException e) {
            throw new CodingException("Invalid public key: " + e.getMessage(), e);
        }
    }

    public GeneralName getSender() {
        return sender;
    }

    public PKMACValue getPublicKeyMAC() {
        return publicKeyMAC;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        if (sender != null)
            seq.addComponent(new CON_SPEC(0, CmpCoding.toAsn1(sender)));
        else
            seq.addComponent(publicKeyMAC.toASN1Object());
        seq.addComponent(CertTemplate.publicKeyInfo(publicKey));
        return seq;
    }
}
