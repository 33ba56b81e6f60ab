package com.solrator.toolkit.security.crypto.rsa;

final class RsaPkcs1Sha384Signature extends RsaPkcs1Signature {

    RsaPkcs1Sha384Signature() {
        super(DigestAlgorithmInfo.SHA384, sha384DigestInfoPrefix);
    }
}
