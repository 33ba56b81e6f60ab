package com.solrator.toolkit.capi;

import com.solrator.toolkit.exceptions.CapiException;

/** An open certificate store (HCERTSTORE). */
public class CertStore {

    /** X509_ASN_ENCODING | PKCS_7_ASN_ENCODING */
    static final int ENCODING = 0x00010001;

    private long handle;

    public CertStore(long handle) {
        this.handle = handle;
    }

    /** CertOpenSystemStore ("MY", "CA", "ROOT"), with the provider context or null. */
    public static CertStore openSystemStore(CryptProvider provider, String location) throws CapiException {
        return JniCapi.openSystemStore(provider, location);
    }

    public long getHandle() {
        return handle;
    }

    /** The copy of the certificate this store holds, or null. */
    public CertContext findCertificateInStore(CertContext certificate) throws CapiException {
        // The match is on the encoded certificate, so the argument's bytes are read (getCertBytes)
        // before the search; a CapiException from that read propagates.
        return JniCapi.findCertInStore(this, ENCODING, 0, CertFindType.CERT_FIND_EXISTING, certificate.getCertBytes(), null);
    }

    public void addCertificateContextToStore(CertContext certificate, CertStoreAddDisposition disposition) throws CapiException {
        JniCapi.addCertToStore(this, certificate, disposition);
    }

    /** CertCloseStore. */
    public void close() {
        if (handle != 0) {
            try {
                JniCapi.closeStore(this, 0);
            } catch (CapiException e) {
                // a handle that cannot be released is dropped all the same
            }
            // The handle is cleared even when closing fails, so a second close does nothing.
            handle = 0;
        }
    }
}
