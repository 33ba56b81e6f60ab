package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The DSA signature with SHA-1 (FIPS 186): the data is hashed with SHA-1 and the digest signed
 * by the raw DSA engine. The signature is the DER encoding of SEQUENCE { r INTEGER, s INTEGER }.
 * An EntrustPrivateKey signs through its ConfinedKey.
 */
public class EntrustDSA extends Signature {

    /**
     * Replaced on every init, so an init drops any data hashed since the last sign or verify.
     */
    private MessageDigest sha1;
    private EntrustRawDSA raw;

    public EntrustDSA() {
        super("DSA");
    }

    /**
     * Created on the first init and kept, so later inits reuse the same raw engine.
     */
    private EntrustRawDSA raw() {
        if (raw == null) {
            raw = new EntrustRawDSA();
        }
        return raw;
    }

    private void reset() throws InvalidKeyException {
        try {
            // Taken from the SUN provider by name. A failure is reported as InvalidKeyException
            // because that is the only checked exception the init methods may throw.
            sha1 = MessageDigest.getInstance("SHA-1", "SUN");
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException("SHA-1 is not available: " + e);
        }
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        reset();
        raw().engineInitVerify(key);
    }

    protected void engineInitSign(java.security.PrivateKey key) throws InvalidKeyException {
        reset();
        // An EntrustPrivateKey reaches the raw engine wrapped in a ConfinedKey; any other key is
        // passed on as it is.
        raw().engineInitSign(key instanceof EntrustPrivateKey
            ? new ConfinedKey((EntrustPrivateKey) key) : key);
    }

    protected void engineUpdate(byte b) throws SignatureException {
        // Checked on every update, so data is refused once the security engine stops allowing
        // crypto operations.
        SecurityEngine.assertCryptoOperationsAllowed();
        sha1.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();
        sha1.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        // digest() also resets the hash, so the next signature starts from empty data.
        byte[] digest = sha1.digest();
        raw.engineUpdate(digest, 0, digest.length);
        return raw.engineSign();
    }

    protected boolean engineVerify(byte[] signature) throws SignatureException {
        byte[] digest = sha1.digest();
        raw.engineUpdate(digest, 0, digest.length);
        return raw.engineVerify(signature);
    }

    protected void engineSetParameter(String name, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("The setParameter(String param, Object value) method is not supported for security reasons.");
    }

    protected Object engineGetParameter(String name) throws InvalidParameterException {
        throw new InvalidParameterException("The getParameter(String param) method is not supported for security reasons.");
    }

    /**
     * Returns the DER encoding of SEQUENCE { r, s }.
     *
     * @exception SignatureException if r or s is missing
     */
    byte[] RStoASN1(BigInteger[] rs) throws SignatureException {
        // Anything other than exactly two non-null values, r then s, is refused.
        if (rs == null || rs.length != 2 || rs[0] == null || rs[1] == null) {
            throw new SignatureException("The signature could not be computed");
        }
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(rs[0]));
        seq.addComponent(new INTEGER(rs[1]));
        try {
            return new ASN1(seq).toByteArray();
        } catch (CodingException e) {
            throw new SignatureException("Cannot encode the signature: " + e.getMessage());
        }
    }
}
