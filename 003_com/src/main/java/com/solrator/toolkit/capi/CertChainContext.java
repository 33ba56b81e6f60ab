package com.solrator.toolkit.capi;

import java.util.ArrayList;
import java.util.List;

/**
 * A certificate chain (PCCERT_CHAIN_CONTEXT): the certificate contexts from the end entity to the
 * root, which the native side adds.
 */
public class CertChainContext {

    private long handle;
    /**
     * Holds CertContext objects in the order the native side calls addCertContext, so index 0 is
     * the end entity and the last entry is nearest the root.
     */
    private final List certChain = new ArrayList();

    public CertChainContext(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    /** Called by the native side for each certificate of the chain, end entity first. */
    void addCertContext(long contextHandle, byte[] certBytes) {
        // The context gets its encoding here, so getCertBytes on it never has to read from the
        // native side.
        CertContext context = new CertContext(contextHandle);
        context.setCertBytes(certBytes);
        certChain.add(context);
    }

    /** The CertContexts of the chain, end entity first. */
    public List getCertChain() {
        // This is the live list, not a copy; changes by the caller change the chain.
        return certChain;
    }

    /** CertFreeCertificateChain. */
    public void close() {
        if (handle != 0) {
            JniCapi.freeCertChain(this);
            // Reset so that a second close does nothing.
            handle = 0;
        }
    }
}
