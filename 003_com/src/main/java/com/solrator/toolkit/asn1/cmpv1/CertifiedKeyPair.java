package com.solrator.toolkit.asn1.cmpv1;

import com.solrator.toolkit.asn1.crmf.EncryptedValue;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

/**
 * CertifiedKeyPair ::= SEQUENCE { certOrEncCert CertOrEncCert, privateKey [0] EncryptedValue
 * OPTIONAL, publicationInfo [1] PKIPublicationInfo OPTIONAL } (RFC 2510).
 */
public class CertifiedKeyPair {

    private CertOrEncCert certOrEncCert;
    private EncryptedValue privateKey;

    public CertifiedKeyPair(CertOrEncCert certOrEncCert) {
        this.certOrEncCert = certOrEncCert;
    }

    /**
     * Component 0 is always certOrEncCert. Of the rest, only a [0] private key is kept, and if
     * several carry tag 0 the last one wins. publicationInfo [1] is not kept.
     */
    public CertifiedKeyPair(ASN1Object obj) throws CodingException {
        certOrEncCert = new CertOrEncCert(obj.getComponentAt(0));
        // the choice of certOrEncCert is itself tagged [0] or [1], so the key is looked for after it
        for (int i = 1; i < obj.countComponents(); i++)
            if (obj.getComponentAt(i).getAsnType().getTag() == 0)
                privateKey = new EncryptedValue((ASN1Object) obj.getComponentAt(i).getValue());
    }

    public CertOrEncCert getCertOrEncCert() {
        return certOrEncCert;
    }

    public EncryptedValue getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(EncryptedValue privateKey) {
        this.privateKey = privateKey;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(certOrEncCert.toASN1Object());
        // The key goes after certOrEncCert because the decoder looks for it only from position 1
        // on.
        if (privateKey != null)
            seq.addComponent(new CON_SPEC(0, privateKey.toASN1Object()));
        return seq;
    }
}
