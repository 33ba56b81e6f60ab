/*
 * CAPI RSA signature engine fixed to the MD5 digest algorithm.
 */
package com.solrator.toolkit.security.crypto.rsa;

final class CapiRsaMd5Signature extends AbstractCapiRsaSignature {

    CapiRsaMd5Signature() {
        super(DigestAlgorithmInfo.MD5);
    }
}
