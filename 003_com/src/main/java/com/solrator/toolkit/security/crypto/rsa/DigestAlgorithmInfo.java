package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.crypto.digest.Ssl3ShaMd5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

/**
 * A digest algorithm of the RSA signatures: its identifier, its output size and a way to get an
 * instance. SSL3_SHAMD5 is the SSL 3.0 combination MD5(data) | SHA-1(data), which has no
 * identifier.
 */
public final class DigestAlgorithmInfo {

    /**
     * Sizes are output lengths in bytes, fixed here rather than read from a digest instance.
     */
    public static final DigestAlgorithmInfo MD2 =
        new DigestAlgorithmInfo(AlgorithmID.MessageDigestAlgs.md2, "MD2", 16);
    public static final DigestAlgorithmInfo MD5 =
        new DigestAlgorithmInfo(AlgorithmID.MessageDigestAlgs.md5, "MD5", 16);
    public static final DigestAlgorithmInfo SHA1 =
        new DigestAlgorithmInfo(AlgorithmID.MessageDigestAlgs.id_sha1, "SHA-1", 20);
    public static final DigestAlgorithmInfo SHA256 =
        new DigestAlgorithmInfo(AlgorithmID.MessageDigestAlgs.id_sha256, "SHA-256", 32);
    public static final DigestAlgorithmInfo SHA384 =
        new DigestAlgorithmInfo(AlgorithmID.MessageDigestAlgs.id_sha384, "SHA-384", 48);
    public static final DigestAlgorithmInfo SHA512 =
        new DigestAlgorithmInfo(AlgorithmID.MessageDigestAlgs.id_sha512, "SHA-512", 64);
    /**
     * The size 36 is 16 (MD5) + 20 (SHA-1). This entry is left out of ALL, so getInstance never
     * returns it; its null identifier could not be matched.
     */
    public static final DigestAlgorithmInfo SSL3_SHAMD5 = new DigestAlgorithmInfo(null, "SSL3-SHAMD5", 36);

    /**
     * This is the lookup table of getInstance; a digest added above must also be listed here to be
     * found by identifier.
     */
    private static final DigestAlgorithmInfo[] ALL = { MD2, MD5, SHA1, SHA256, SHA384, SHA512 };

    private final AlgorithmID algorithmID;
    private final String name;
    private final int digestSize;

    private DigestAlgorithmInfo(AlgorithmID algorithmID, String name, int digestSize) {
        this.algorithmID = algorithmID;
        this.name = name;
        this.digestSize = digestSize;
    }

    /**
     * Returns the info of the digest the identifier names (its parameters are not looked at).
     *
     * @exception NoSuchAlgorithmException if it names none of the digests above
     */
    public static DigestAlgorithmInfo getInstance(AlgorithmID id) throws NoSuchAlgorithmException {
        for (int i = 0; i < ALL.length; i++) {
            // A null identifier matches nothing and ends in the exception with the text "null".
            if (id != null && ALL[i].algorithmID.equalOIDs(id)) {
                return ALL[i];
            }
        }
        throw new NoSuchAlgorithmException("Unsupported digest algorithm: "
            + (id == null ? "null" : id.toMessageString()));
    }

    /** Returns the identifier of the digest, null for SSL3_SHAMD5. */
    public AlgorithmID getAlgorithmID() {
        return algorithmID;
    }

    public int getDigestSize() {
        return digestSize;
    }

    public String getName() {
        return name;
    }

    /** Returns a new instance of the digest. */
    public MessageDigest newDigest() throws NoSuchAlgorithmException {
        // Each call returns a new instance. The standard digests come from the SUN provider; if it
        // is not installed, getProvider gives null and getInstance throws
        // IllegalArgumentException.
        return this == SSL3_SHAMD5 ? new Ssl3ShaMd5() : MessageDigest.getInstance(name, Security.getProvider("SUN"));
    }
}
