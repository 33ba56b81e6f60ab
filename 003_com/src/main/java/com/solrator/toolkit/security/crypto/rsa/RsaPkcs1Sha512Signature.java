package com.solrator.toolkit.security.crypto.rsa;

final class RsaPkcs1Sha512Signature extends RsaPkcs1Signature {

    RsaPkcs1Sha512Signature() {
        super(DigestAlgorithmInfo.SHA512, sha512DigestInfoPrefix);
    }
}
