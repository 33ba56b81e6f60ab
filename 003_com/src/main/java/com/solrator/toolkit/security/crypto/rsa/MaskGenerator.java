package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The mask generation function MGF1 of PKCS#1 (RFC 8017, B.2.1) on a digest.
 */
public final class MaskGenerator {

    /** id-mgf1 (PKCS#1). */
    public static final ObjectID MGF1 = new ObjectID("1.2.840.113549.1.1.8", "MGF1");

    /**
     * The digest is reused on every call, so one MaskGenerator must not be used by two threads at
     * once.
     */
    private final MessageDigest digest;

    private MaskGenerator(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * Returns the mask generator the identifier names: MGF1 with the digest of its parameters
     * (SHA-1 when there are none, as also for a null identifier).
     *
     * @exception GeneralSecurityException if it is no MGF1 or its digest is not supported
     */
    public static MaskGenerator getInstance(AlgorithmID id) throws GeneralSecurityException {
        if (id == null) {
            return new MaskGenerator(MessageDigest.getInstance("SHA-1", "SUN"));
        }
        if (!MGF1.equals(id.getAlgorithm())) {
            throw new NoSuchAlgorithmException("Unsupported mask generation function: " + id.toMessageString());
        }
        ASN1Object params = id.getParameters();
        // Absent or primitive parameters (such as an ASN.1 NULL) mean SHA-1.
        if (params == null || !params.isConstructed()) {
            return new MaskGenerator(MessageDigest.getInstance("SHA-1", "SUN"));
        }
        try {
            // The parameters are the digest's own AlgorithmIdentifier; only digests listed in
            // DigestAlgorithmInfo are accepted.
            return new MaskGenerator(DigestAlgorithmInfo.getInstance(new AlgorithmID(params)).newDigest());
        } catch (CodingException e) {
            throw new NoSuchAlgorithmException("Invalid MGF1 parameters: " + e.getMessage());
        }
    }

    /** Returns the first length bytes of MGF1(seed). */
    public byte[] generateMask(byte[] seed, int length) {
        byte[] mask = new byte[length];
        int hLen = digest.getDigestLength();
        byte[] counter = new byte[4];
        // The 4-byte counter is big-endian. For example, SHA-1 (20 bytes) with length 50 runs c =
        // 0, 1, 2 and copies 20, 20, then 10 bytes. Length 0 gives an empty mask and computes no
        // digest.
        for (int done = 0, c = 0; done < length; done += hLen, c++) {
            counter[0] = (byte) (c >>> 24);
            counter[1] = (byte) (c >>> 16);
            counter[2] = (byte) (c >>> 8);
            counter[3] = (byte) c;
            digest.update(seed);
            digest.update(counter);
            // digest() also resets the digest, so the next round starts clean.
            byte[] block = digest.digest();
            System.arraycopy(block, 0, mask, done, Math.min(hLen, length - done));
        }
        return mask;
    }
}
