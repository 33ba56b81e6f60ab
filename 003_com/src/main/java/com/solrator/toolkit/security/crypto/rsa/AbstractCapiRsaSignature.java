/*
 * Base for RSA signature engines that sign through CAPI rather than with Java key material. The
 * subclass constructor fixes the digest algorithm. The key check accepts only CapiRsaPrivateKey
 * instances. Signing returns the value produced by the CAPI digest's hash object.
 */
package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.credentials.CapiPrivateKey;
import com.solrator.toolkit.credentials.CapiRsaPrivateKey;
import com.solrator.toolkit.exceptions.CapiException;
import com.solrator.toolkit.security.crypto.digest.CapiDigest;
import com.solrator.toolkit.security.crypto.signature.DigitalSignatureWithCapiDigestImpl;

import java.security.InvalidKeyException;
import java.security.PrivateKey;

abstract class AbstractCapiRsaSignature extends DigitalSignatureWithCapiDigestImpl {

    AbstractCapiRsaSignature(DigestAlgorithmInfo dai) {
        super(dai);
    }

    /**
     * Narrows any PrivateKey to the CAPI RSA type by a cast. A failed cast becomes an
     * InvalidKeyException that names the expected class.
     */
    protected CapiPrivateKey engineCheckKeyType(PrivateKey key) throws InvalidKeyException {
        try {
            return (CapiRsaPrivateKey)key;

        } catch (ClassCastException cce) {
            throw new InvalidKeyException("Only MS-CAPI RSA keys are supported; key must be an instance "
                                          + "of '" + (capiRsaKeyClass == null
                                                      ? (capiRsaKeyClass = loadClass("com.solrator.toolkit.credentials.CapiRsaPrivateKey"))
                                                      : capiRsaKeyClass).getName() + "'");
        }
    }


    /**
     * No padding or key handling happens here: the signed value comes straight from the CAPI hash
     * object.
     */
    protected byte[] engineSignUsingCapiDigest(CapiDigest capiDigest) throws CapiException {
        return capiDigest.getHash().getSignedHash();
    }

    /**
     * Loaded only when the error message first needs the class name, then cached. loadClass turns
     * a missing class into NoClassDefFoundError.
     */
    static Class capiRsaKeyClass;
    static Class loadClass(String cname) {
        try {
            return Class.forName(cname);

        } catch (ClassNotFoundException cnf) {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
}
