package com.solrator.toolkit.capi;

import com.solrator.toolkit.exceptions.CapiException;

import iaik.x509.X509Certificate;

import java.util.Date;

/** A certificate context (PCCERT_CONTEXT) and the encoding of its certificate. */
public class CertContext {

    private long handle;
    private byte[] certBytes;

    public CertContext(long handle) {
        this.handle = handle;
    }

    /** CertCreateCertificateContext of the certificate's encoding. */
    public static CertContext createCertificateContext(int encodingType, X509Certificate certificate) throws CapiException {
        // encodingType is a CryptoAPI encoding such as CertStore.ENCODING; the context is made
        // from the certificate's DER bytes.
        return JniCapi.createCertContext(encodingType, certificate.toByteArray());
    }

    /** Reads the encoding of the certificate from the context. */
    public void initialize() throws CapiException {
        // Replaces any bytes set earlier through setCertBytes or the chain.
        certBytes = JniCapi.getCertBytes(this);
    }

    public long getHandle() {
        return handle;
    }

    /** Forgets the handle once a CryptoAPI call has freed the context. */
    public void clearHandle() {
        // After this, close() does nothing, so a context already freed by a call such as
        // CertDeleteCertificateFromStore is not freed a second time.
        handle = 0;
    }

    public byte[] getCertBytes() throws CapiException {
        // The bytes are read at most once; later calls return the cached array.
        if (certBytes == null)
            initialize();
        return certBytes;
    }

    public void setCertBytes(byte[] certBytes) {
        this.certBytes = certBytes;
    }

    /** The value of a property: a CryptKeyProvInfo for CERT_KEY_PROV_INFO_PROP_ID, else its bytes; null if not set. */
    public Object getCertificateProperty(CertPropertyId propId) throws CapiException {
        if (propId.equals(CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID)) {
            CryptKeyProvInfo info = new CryptKeyProvInfo();
            // The native call fills info in place; its return value only shows whether the
            // property exists, and null means it does not.
            return JniCapi.getCertContextProperty(this, propId, info) == null ? null : info;
        }
        return JniCapi.getCertContextProperty(this, propId, null);
    }

    public void setCertificateProperty(CertPropertyId propId, Object value) throws CapiException {
        JniCapi.setCertContextProperty(this, propId, value);
    }

    /** CertGetCertificateChain up to a trusted root, at the given time (null: now). */
    public CertChainContext getCertificateChain(Date verifyTime, CertStore additionalStore, int flags) throws CapiException {
        return JniCapi.getCertChain(this, verifyTime, additionalStore, flags);
    }

    /** CertDeleteCertificateFromStore; the context is freed. */
    public void deleteCertificateFromStore() throws CapiException {
        JniCapi.deleteCertFromStore(this);
    }

    /** CertFreeCertificateContext. */
    public void close() {
        if (handle != 0) {
            try {
                JniCapi.freeCertContext(this);
            } catch (CapiException e) {
                // a handle that cannot be released is dropped all the same
            }
            // The handle is cleared even when freeing fails, so close runs the native free at most
            // once.
            handle = 0;
        }
    }
}
