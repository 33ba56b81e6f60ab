package com.solrator.toolkit.security.crypto.rsa;

final class RsaPkcs1Md5Signature extends RsaPkcs1Signature {

    RsaPkcs1Md5Signature() {
        super(DigestAlgorithmInfo.MD5, md5DigestInfoPrefix);
    }
}
