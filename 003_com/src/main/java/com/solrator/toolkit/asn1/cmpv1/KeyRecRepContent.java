package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509Certificate;

/**
 * KeyRecRepContent ::= SEQUENCE { status PKIStatusInfo, newSigCert [0] Certificate OPTIONAL,
 * caCerts [1] SEQUENCE OF Certificate OPTIONAL, keyPairHist [2] SEQUENCE OF CertifiedKeyPair
 * OPTIONAL } (RFC 2510).
 */
public class KeyRecRepContent {

    private PKIStatusInfo status;
    private X509Certificate newSigCert;
    private X509Certificate[] caCerts;
    private CertifiedKeyPair[] keyPairHist;

    public KeyRecRepContent(PKIStatusInfo status) {
        this.status = status;
    }

    public KeyRecRepContent(ASN1Object obj) throws CodingException {
        status = new PKIStatusInfo(obj.getComponentAt(0));
        // Every optional field is explicitly tagged, so each is looked up by tag. A field stays
        // null when absent, because certificate and certificates pass null through.
        newSigCert = CmpCoding.certificate(CmpCoding.explicit(obj, 0));
        caCerts = CmpCoding.certificates(CmpCoding.explicit(obj, 1));
        // keyPairHist stays null when absent, but an empty [2] sequence decodes to a zero-length
        // array. This keeps omitted and empty apart.
        ASN1Object hist = CmpCoding.explicit(obj, 2);
        if (hist != null) {
            keyPairHist = new CertifiedKeyPair[hist.countComponents()];
            for (int i = 0; i < keyPairHist.length; i++)
                keyPairHist[i] = new CertifiedKeyPair(hist.getComponentAt(i));
        }
    }

    public PKIStatusInfo getStatus() {
        return status;
    }

    public X509Certificate getNewSigCert() {
        return newSigCert;
    }

    public void setNewSigCert(X509Certificate newSigCert) {
        this.newSigCert = newSigCert;
    }

    public X509Certificate[] getCaCerts() {
        return caCerts;
    }

    public void setCaCerts(X509Certificate[] caCerts) {
        this.caCerts = caCerts;
    }

    public CertifiedKeyPair[] getKeyPairHist() {
        return keyPairHist;
    }

    public void setKeyPairHist(CertifiedKeyPair[] keyPairHist) {
        this.keyPairHist = keyPairHist;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(status.toASN1Object());
        // Fields are written in tag order [0], [1], [2], as the structure defines them.
        if (newSigCert != null)
            seq.addComponent(new CON_SPEC(0, newSigCert.toASN1Object()));
        if (caCerts != null)
            seq.addComponent(new CON_SPEC(1, CmpCoding.certificates(caCerts)));
        // Only null leaves the history out. An empty array is written as an empty [2] sequence.
        if (keyPairHist != null) {
            SEQUENCE hist = new SEQUENCE();
            for (int i = 0; i < keyPairHist.length; i++)
                hist.addComponent(keyPairHist[i].toASN1Object());
            seq.addComponent(new CON_SPEC(2, hist));
        }
        return seq;
    }
}
