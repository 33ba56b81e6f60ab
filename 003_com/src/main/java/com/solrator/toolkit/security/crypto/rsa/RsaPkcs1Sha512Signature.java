/*
 * PKCS#1 v1.5 RSA signature engine pairing SHA-512 with its sha512DigestInfoPrefix.
 */
package com.solrator.toolkit.security.crypto.rsa;

public final class RsaPkcs1Sha512Signature extends RsaPkcs1Signature {

    public RsaPkcs1Sha512Signature() {
        super(DigestAlgorithmInfo.SHA512, sha512DigestInfoPrefix);
    }
}
