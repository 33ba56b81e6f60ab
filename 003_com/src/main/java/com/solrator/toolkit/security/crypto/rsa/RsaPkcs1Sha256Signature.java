/*
 * PKCS#1 v1.5 RSA signature engine pairing SHA-256 with its sha256DigestInfoPrefix.
 */
package com.solrator.toolkit.security.crypto.rsa;

public final class RsaPkcs1Sha256Signature extends RsaPkcs1Signature {

    public RsaPkcs1Sha256Signature() {
        super(DigestAlgorithmInfo.SHA256, sha256DigestInfoPrefix);
    }
}
