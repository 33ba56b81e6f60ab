package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventReason;
import com.solrator.toolkit.asn1.crmf.POPOSigningKey;

import iaik.x509.X509Certificate;
import iaik.x509.X509Extensions;

import java.security.PublicKey;

/**
 * What a card management system asks for one certificate definition (CMPForCardMS): a public key
 * made on the card, with the proof of possession the card signed (see
 * CMPForCardMS.generatePOPOSigningKeyInput), and certificate extensions (AA mode only). Without a
 * public key the CA makes the key pair. CMPForCardMS adds the latest certificate and the reason
 * for a key update.
 */
public class CardMSCertReqInfo extends EntrustPKIXCMPInjectedCertReqInfo {

    public CardMSCertReqInfo(EntrustCertInfoId certDefnId) {
        super(certDefnId);
    }

    public void setPublicKey(PublicKey publicKey) {
        // If this is left unset, the CA makes the key pair.
        this.publicKey = publicKey;
    }

    public void setPOPOSigningKey(POPOSigningKey popoSigningKey) {
        // Must be the proof the card signed for this public key.
        this.popoSigningKey = popoSigningKey;
    }

    public void setX509Extensions(X509Extensions extensions) {
        // Honoured only in AA mode.
        this.extensions = extensions;
    }

    /** The certificate the key update replaces. */
    void setLatestCert(X509Certificate latestCert) {
        // Stored in the inherited certificate field; CMPForCardMS sets it for a key update.
        this.certificate = latestCert;
    }

    void setMgmtReqReason(EntrustEventReason reason) {
        // The reason for the key update, set by CMPForCardMS together with setLatestCert.
        this.reason = reason;
    }
}
