package iaik.security.dh;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.SecureUtils;

import iaik.security.cipher.DESKeyGenerator;
import iaik.utils.CriticalObject;
import iaik.utils.CryptoUtils;
import iaik.utils.InternalErrorException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class implements the Diffie-Hellman ephemeral static (ESDH) 
 * key agreement algorithm.
 */
public class ESDHKeyAgreement extends KeyAgreementSpi 
{
    /**
     * holds the ESDH private key
     */
    private ESDHPrivateKey privateKey;

    /**
     * holds the used random
     */
    private SecureRandom random;

    /**
     * the shared secret
     */
    private byte[] sharedSecret;

    /**
     * the derived key material
     */
    private byte[] derivedSecret;

    /**
     * the prime used in the ESDH algorithm
     */
    private BigInteger prime;

    /**
     * the generator used in the ESDH algorithm
     */
    private BigInteger generator;

    /**
     * Class holding the key encryption
     * key parameters needed for key wrapping.
     */
    private ESDHKEKParameterSpec kekParameterSpec;


    /**
     * Constructor.
     */
    public ESDHKeyAgreement()
    {
    }


    // methods from KeyAgreementSpi

    /**
     * Initializes this key agreement object with a key and a source of random bits.
     * @param key the key.
     * @param params the parameters for generating the key.
     * @param random the source of random bits.
     * @exception java.security.InvalidKeyException if the given key is not of type 
     *   ESDHPrivateKey.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws java.security.InvalidKeyException
    {
        // The random source is stored, but no shown method here reads it.
        this.random = random;
        if (key instanceof ESDHPrivateKey)  {
            privateKey = (ESDHPrivateKey)key;
            // The prime and generator are cached from the private key, and every public key in
            // engineDoPhase is checked against them.
            prime = privateKey.getParams().getP();
            generator = privateKey.getParams().getG();
        } else
            throw new InvalidKeyException("Only DH private keys are allowed.");

        // check if optional parameters are supplied
        if (params != null) {
            // A non-null spec of any other type fails init, even though the key was already
            // accepted and stored above.
            if (!(params instanceof ESDHKEKParameterSpec))
                throw new InvalidKeyException("Params must be ESDHKEKParameterSpec!");
            kekParameterSpec = (ESDHKEKParameterSpec)params;
        }
    }

    /**
     * Initializes this key agreement object with a key and a source of random bits.
     * @param key the key.
     * @param random the source of random bits.
     * @exception java.security.InvalidKeyException if the given key is not of type 
     *   ESDHPrivateKey.
     */
    protected void engineInit(Key key, SecureRandom random)
    throws java.security.InvalidKeyException
    {
        engineInit(key, null, random);
    }


    /**
     * Executes the next phase of this key agreement with the given key.
     * @param key the key for this phase.
     * @param lastPhase true means this is the last phase.
     * @return the intermediate key, null if this is the last phase.
     * @exception java.security.InvalidKeyException if the given key is not of type 
     *   ESDHPublicKey or not compatible with the parameters of this key agreement.
     */
    protected Key engineDoPhase(Key key, boolean lastPhase)
    throws java.security.InvalidKeyException, IllegalStateException
    {
        // This stays null on the last phase, so only intermediate phases return a key.
        ESDHPublicKey intermediateKey = null;
        
        // The permission check runs on every phase, before any exponentiation.
        SecurityEngine.assertCryptoOperationsAllowed();

        if (key instanceof ESDHPublicKey) {
            ESDHPublicKey otherPublicKey = (ESDHPublicKey)key;
            // A public key whose params are not an ESDHParameterSpec fails here with
            // ClassCastException, not InvalidKeyException.
            ESDHParameterSpec otherParams = (ESDHParameterSpec)otherPublicKey.getParams();

            // check if the public key was generated with the same parameters
            if ((otherParams != null) && (!prime.equals(otherParams.getP()) || !generator.equals(otherParams.getG())))
                throw new InvalidKeyException("ESDH parameters are not equal.");

            // generate shared secret for other's public key and my private key
            BigInteger sharedSecretValue = otherPublicKey.getY().modPow(privateKey.getX(), prime);
            
            // check if this is the last phase
            if (lastPhase) {
            // if it is the last phase the shared secret is used as the
            // shared secret of this key agreement
                sharedSecret = sharedSecretValue.toByteArray();
                // strip 0s at beginning
                if (sharedSecret[0] == 0)  {
                    // BigInteger.toByteArray adds one sign byte of zero when the top bit of the
                    // magnitude is set, and this removes it, leaving unsigned big-endian bytes.
                    // The secret is then padded with leading zeros to the prime's length, so its
                    // length stays the same between agreements.
                    byte sharedSecret_[] = new byte[sharedSecret.length - 1];
                    System.arraycopy(sharedSecret, 1, sharedSecret_, 0, sharedSecret.length - 1);
                    sharedSecret = sharedSecret_;
                }
                int primeLength = (prime.bitLength() + 7) / 8;
                if (sharedSecret.length < primeLength) {
                    byte[] padded = new byte[primeLength];
                    System.arraycopy(sharedSecret, 0, padded, primeLength - sharedSecret.length, sharedSecret.length);
                    sharedSecret = padded;
                }
            } else
            // otherwise the shared secret is an intermediate key, it is
            // used for the next phase (as public key)
                intermediateKey = new ESDHPublicKey(sharedSecretValue, (ESDHParameterSpec)privateKey.getParams());
            
            // derive key material if requested
            if (lastPhase && kekParameterSpec != null) {
                // Key material is derived only on the last phase with a KEK spec, from the
                // padded secret. Otherwise derivedSecret keeps its previous value.
                derivedSecret = deriveKeyMaterial(sharedSecret);
            }
            return intermediateKey;

        } else
            throw new InvalidKeyException("ESDH public key needed.");
    }


    /**
     * Generates a secret key object for the secret and the specified encryption 
     * algorithm.
     * @param algorithm the requested secret key algorithm.
     * @return the secret key.
     * @exception NoSuchAlgorithmException if the requested algorithm is not known.
     * @exception java.security.InvalidKeyException if the algorithm is not allowed.
     */
    protected SecretKey engineGenerateSecret(String algorithm)
    throws java.lang.IllegalStateException, NoSuchAlgorithmException, java.security.InvalidKeyException {
        
        SecurityEngine.assertCryptoOperationsAllowed();

        // derivedSecret is only set by a last phase run after init with an ESDHKEKParameterSpec.
        if (derivedSecret == null)
            throw new InvalidKeyException("Cannot create secret key. " +
                    "Please init this KeyAgreement with ESDHKEKParameterSpec!");

        try {
            // create the secret key for DES from the derived key material
            if (algorithm.equals("DES")) {
                if (derivedSecret.length < 8)
                    throw new InvalidKeyException("Generated secret to short for a DES key!");
                // Parity is adjusted on a copy, so derivedSecret stays unchanged for later calls.
                byte[] deskey = derivedSecret.clone();
                DESKeyGenerator.adjustParity(deskey, 0);
                // Only the first 8 bytes become the key, and any further derived bytes are
                // ignored.
                return new iaik.security.cipher.SecretKey(deskey, 0, 8, "DES");
            // create the secret key for 3DES from the derived key material
            } else if (algorithm.equals("3DES") || algorithm.equals("DESede")) {
                if (derivedSecret.length < 24)
                    throw new InvalidKeyException("Generated secret to short for a Triple DES key!");
                byte[] deskey = derivedSecret.clone();
                // Each of the three 8-byte DES keys gets its own parity adjustment, at offsets 0,
                // 8 and 16.
                DESKeyGenerator.adjustParity(deskey, 0);
                DESKeyGenerator.adjustParity(deskey, 8);
                DESKeyGenerator.adjustParity(deskey, 16);
                return new iaik.security.cipher.SecretKey(deskey, 0, 24, "DESede");
            } else {    // create a key with the requested algorithm
                // For any other algorithm the whole of derivedSecret is the key. An empty array
                // makes SecretKeySpec throw IllegalArgumentException.
                SecretKeySpec keySpec = new SecretKeySpec(derivedSecret, algorithm);  
                return SecureUtils.getSecretKeyFactory(algorithm).generateSecret(keySpec);
            }
        } catch (InvalidKeySpecException ex) {
            throw new InvalidKeyException("Invalid key: " + ex.toString());
        }
    }


    /**
     * Generates the shared secret and copies it in the given buffer at the given offset.
     * The length of the buffer must at least the length of the shared secret.
     * @param buffer the buffer where to generate the shared secret in.
     * @param offset the offset to place the shared secret in the buffer.
     * @return the length of the generated secret.
     * @exception javax.crypto.ShortBufferException if the buffer is too small for storing the shared secret.
     */
    protected int engineGenerateSecret(byte[] buffer, int offset)
    throws java.lang.IllegalStateException, javax.crypto.ShortBufferException {

        SecurityEngine.assertCryptoOperationsAllowed();

        // The check is against the space left after offset. For example, a 128-byte secret needs
        // buffer.length - offset >= 128.
        if (buffer.length - offset < sharedSecret.length)
            throw new javax.crypto.ShortBufferException("Output buffer is to" +
                    " small for holding the secret.");
   
        System.arraycopy(sharedSecret, 0, buffer, offset, sharedSecret.length);
        return sharedSecret.length;
    }


    /**
     * Generates the shared secret.
     * @return the shared secret.
     */
    protected byte[] engineGenerateSecret()
    throws java.lang.IllegalStateException {

        SecurityEngine.assertCryptoOperationsAllowed();

        // The stored array itself is returned, not a copy.
        return sharedSecret;
    }
    

    /**
     * Derives key material from a shared secret.
     * Each 20 byte block is the SHA-1 hash of the shared secret followed by
     * the encoded other info; the counter is incremented for every further block.
     * The output length in bits is taken from SuppPubInfo.
     * @param sharedValue the shared secret ephemeral static Diffie Hellman.
     * @return the derived key material
     */
    private byte[] deriveKeyMaterial(byte[] sharedValue) {

        try {
            // Counter-mode derivation builds each 20-byte block as SHA-1(Z || encoded OtherInfo),
            // with the counter advanced for every block after the first.
            int sharedValueLength = sharedValue.length;
            
            // reset partyAInfo counter (used for calculating partyAInfo)
            kekParameterSpec.resetCounter();

            // create the other info structure
            ESDHKEKParameters otherInfo = new ESDHKEKParameters(kekParameterSpec);

            // output length in bytes
            int outputLen = kekParameterSpec.getSuppPubInfoAsInt() / 8;
            // how many blocks must be generated (+19 to force round up)
            int blocks = (outputLen + 19) / 20;
    
            // The input buffer below is sized from the first encoding, so later encodings must
            // keep the same length.
            byte[] dest = new byte[blocks * 20];

            byte[] encodedOtherInfo = otherInfo.engineGetEncoded();
    
            // generator input
            byte[] input = new byte[sharedValueLength + encodedOtherInfo.length];
            // contains the final hash value
            byte[] hash = null;
    
            // message digest for SHA-1
            MessageDigest sha1 = null;
            AlgorithmID sha1ID = null;
            try {
                sha1ID = AlgorithmID.MessageDigestAlgs.id_sha1;
                sha1 = sha1ID.getMessageDigestInstance();
            } catch (NoSuchAlgorithmException ex) {
                throw new SecurityException("The ephemeral static Diffie Hellman" +
                                   " key agreement algorithm requires a JCA/JCE " +
                                   "cryptographic service provider (CSP) be " +
                                   "installed that supports the '" +
                                   sha1ID.getJCAAlgName() +
                                   "' message digest algorithm: " + ex.toString());
            }

            // Key = Hash( Z || otherInfo )
            for (int c=0; c<blocks; c++) {

                // The first block uses the counter as reset. Each later block re-encodes OtherInfo
                // after one increment.
                if (c > 0) {
                    otherInfo.incrementCounter();
                    encodedOtherInfo = otherInfo.engineGetEncoded();
                }

                // create input
                // z
                CryptoUtils.copyBlock(sharedValue, 0, input, 0, sharedValueLength);
                // otherInfo
                CryptoUtils.copyBlock(encodedOtherInfo, 0, input, sharedValueLength, encodedOtherInfo.length);
  
                // digest(input) also resets the digest, so the single instance serves every block.
                hash = sha1.digest(input);
                // copy to dest array
                CryptoUtils.copyBlock(hash, 0, dest, c * 20, 20);
            }
    
            // The input buffer holds a copy of the shared secret and is wiped once all blocks are
            // done.
            CriticalObject.destroy(input);
    
            // final data
            byte[] result = new byte[outputLen];
            CryptoUtils.copyBlock(dest, 0, result, 0, outputLen);
    
            // dest may hold up to 19 bytes beyond outputLen, and it is wiped together with the
            // part already copied out.
            CriticalObject.destroy(dest);

            return result;
            
        } catch (IOException ex) {
            throw new InternalErrorException("Error encoding OtherInfo. "
                                                    + ex.getMessage(), ex);
        }
    }

}
