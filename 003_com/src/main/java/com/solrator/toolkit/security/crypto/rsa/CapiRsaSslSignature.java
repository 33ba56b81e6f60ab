package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.exceptions.CapiException;
import com.solrator.toolkit.security.crypto.digest.CapiDigest;

/**
 * CAPI RSA Signature implementation for the SSL3 combined SHA-1/MD5
 * digest; the digest value is taken directly from the CAPI digest.
 */
final class CapiRsaSslSignature extends AbstractCapiRsaSignature {

    CapiRsaSslSignature() {
        super(DigestAlgorithmInfo.SSL3_SHAMD5);
    }

    /**
     * Returns the raw combined digest as CAPI produced it, with no DigestInfo wrapping.
     */
    protected byte[] engineDigestUsingCapiDigest(CapiDigest capiDigest) throws CapiException {
        return capiDigest.digest();
    }
}
