/*
 * PKCS#1 v1.5 RSA signature engine pairing SHA-384 with its sha384DigestInfoPrefix.
 */
package com.solrator.toolkit.security.crypto.rsa;

public final class RsaPkcs1Sha384Signature extends RsaPkcs1Signature {

    public RsaPkcs1Sha384Signature() {
        super(DigestAlgorithmInfo.SHA384, sha384DigestInfoPrefix);
    }
}
