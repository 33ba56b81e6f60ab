/*
 * PKCS#1 v1.5 RSA signature engine pairing SHA-1 with sha1DigestInfoPrefix.
 */
package com.solrator.toolkit.security.crypto.rsa;

public final class RsaPkcs1Sha1Signature extends RsaPkcs1Signature {

    public RsaPkcs1Sha1Signature() {
        super(DigestAlgorithmInfo.SHA1, sha1DigestInfoPrefix);
    }
}
