package com.solrator.toolkit.security.crypto.rsa;

final class RsaPkcs1Md2Signature extends RsaPkcs1Signature {

    RsaPkcs1Md2Signature() {
        super(DigestAlgorithmInfo.MD2, md2DigestInfoPrefix);
    }
}
