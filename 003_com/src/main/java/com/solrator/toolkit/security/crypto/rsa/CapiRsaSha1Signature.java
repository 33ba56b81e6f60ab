/*
 * CAPI RSA signature engine fixed to the SHA-1 digest algorithm.
 */
package com.solrator.toolkit.security.crypto.rsa;

final class CapiRsaSha1Signature extends AbstractCapiRsaSignature {

    CapiRsaSha1Signature() {
        super(DigestAlgorithmInfo.SHA1);
    }
}
