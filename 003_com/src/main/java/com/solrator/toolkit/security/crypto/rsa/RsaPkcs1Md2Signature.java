/*
 * PKCS#1 v1.5 RSA signature engine pairing MD2 with md2DigestInfoPrefix.
 */
package com.solrator.toolkit.security.crypto.rsa;

public final class RsaPkcs1Md2Signature extends RsaPkcs1Signature {

    public RsaPkcs1Md2Signature() {
        super(DigestAlgorithmInfo.MD2, md2DigestInfoPrefix);
    }
}
