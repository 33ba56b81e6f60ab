package com.solrator.toolkit.security.crypto.rsa;

final class RsaPkcs1Sha256Signature extends RsaPkcs1Signature {

    RsaPkcs1Sha256Signature() {
        super(DigestAlgorithmInfo.SHA256, sha256DigestInfoPrefix);
    }
}
