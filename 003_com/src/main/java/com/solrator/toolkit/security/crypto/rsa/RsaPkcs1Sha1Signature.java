package com.solrator.toolkit.security.crypto.rsa;

final class RsaPkcs1Sha1Signature extends RsaPkcs1Signature {

    RsaPkcs1Sha1Signature() {
        super(DigestAlgorithmInfo.SHA1, sha1DigestInfoPrefix);
    }
}
