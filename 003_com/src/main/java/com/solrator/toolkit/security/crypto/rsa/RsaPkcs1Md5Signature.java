/*
 * PKCS#1 v1.5 RSA signature engine pairing MD5 with md5DigestInfoPrefix.
 */
package com.solrator.toolkit.security.crypto.rsa;

public final class RsaPkcs1Md5Signature extends RsaPkcs1Signature {

    public RsaPkcs1Md5Signature() {
        super(DigestAlgorithmInfo.MD5, md5DigestInfoPrefix);
    }
}
