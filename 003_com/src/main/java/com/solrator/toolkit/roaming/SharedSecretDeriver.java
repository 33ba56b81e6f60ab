package com.solrator.toolkit.roaming;

import com.solrator.toolkit.roaming.speke.SPEKEKeyPairGenerator;
import com.solrator.toolkit.roaming.speke.SPEKEParameterSpec;
import com.solrator.toolkit.roaming.speke.SPEKEPrivateKey;
import com.solrator.toolkit.roaming.speke.SPEKEPublicKey;
import com.solrator.toolkit.security.crypto.key.X9_63KeyDeriver;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import iaik.security.cipher.SecretKey;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.KeyAgreement;

/**
 * One SPEKE exchange. generatePublicValue must run before deriveSharedKey, and getSharedSecret and
 * createSecretKey only hold values after deriveSharedKey.
 */
class SharedSecretDeriver {

    private KeyAgreement agreement;

    private SPEKEPublicKey publicKey = null;

    private byte[] derivedKey = null;

    private byte[] sharedSecret = null;

    SharedSecretDeriver() {
        this.agreement = null;
    }

    void reset() {
        this.publicKey = null;
        this.derivedKey = null;
        this.sharedSecret = null;
        this.agreement = null;
    }

    ByteArray getSharedSecret() {
        return new ByteArray(this.sharedSecret);
    }

    /**
     * Wraps the key from the last deriveSharedKey call.
     */
    SecretKey createSecretKey(String algorithm) {
        return new SecretKey(this.derivedKey, algorithm);
    }

    /**
     * Generate a SPEKE public value from a passed in P value. Also created is a
     * SPEKE private key. The private portion of the key is stored and will be used in the method that
     * generates the shared key. The public value can be sent to any other party.
     */
    ByteArray generatePublicValue(ByteArray P) throws RoamingException {
        // Clears any earlier exchange, so the private key from a previous call can never be
        // reused.
        this.publicKey = null;
        this.derivedKey = null;
        this.sharedSecret = null;
        this.agreement = null;

        // convert the big P to a BigInteger
        BigInteger bigP = new BigInteger(1, P.getArray());
        // generate the SPEKE parameters
        SPEKEParameterSpec specs = new SPEKEParameterSpec(bigP);
        // get a key pair generator
        KeyPairGenerator generator = null;
        try {
            generator = KeyPairGenerator.getInstance("SPEKE", "Entrust");
        } catch (NoSuchAlgorithmException e) {
            throw new RoamingException("Could not initialize SPEKE process, Entrust Provider is not installed");
        } catch (NoSuchProviderException e) {
            throw new RoamingException("Could not initialize SPEKE process, Entrust Provider is not installed");
        }
        // initialize the key pair generator with the specs
        SPEKEKeyPairGenerator speke = (SPEKEKeyPairGenerator) generator;
        speke.initialize(specs);
        // generate a key pair
        while (true) {
            KeyPair pair = speke.generateKeyPair();

            // Get the public Q value of the public key
            this.publicKey = (SPEKEPublicKey) pair.getPublic();

            // create a KeyAgreement object, and do phase stuff later
            SPEKEPrivateKey privateKey = (SPEKEPrivateKey) pair.getPrivate();
            try {
                this.agreement = KeyAgreement.getInstance("SPEKE", "Entrust");
                this.agreement.init(privateKey);
            } catch (NoSuchAlgorithmException e) {
                throw new RoamingException("Could not initialize SPEKE process, Entrust Provider is not installed");
            } catch (NoSuchProviderException e) {
                throw new RoamingException("Could not initialize SPEKE process, Entrust Provider is not installed");
            } catch (InvalidKeyException e) {
                throw new RoamingException("Could not initialize SPEKE process, internal error generating keys", e);
            }

            ByteArray V = new ByteArray(this.publicKey.getQ().toByteArray());

            // if the V has to start with a 3 in front of its 128 bytes
            if (V.getLength() == 128) {
                byte[] append = new byte[1];
                append[0] = 3;
                ByteArray value = new ByteArray(append);
                value.append(V);
                return value;
            }
            // For a positive value, 129 bytes means a leading zero sign byte, which is overwritten
            // with 3. Either way the result is 129 bytes starting with 3.
            if (V.getLength() == 129) {
                byte[] array = V.getArray();
                array[0] = 3;
                ByteArray value = new ByteArray(array);
                return value;
            }
        }
    }

    /**
     * Hashes the username and secret together. This will return a 25 byte hash.
     */
    static ByteArray hashCredentials(String username, SecureStringBuffer secretBuffer) throws RoamingException {
        // toLowerCase() uses the default locale, so the same name can hash differently under
        // different locales.
        String lowerCaseName = username.toLowerCase();

        byte[] usernameBytes = null;
        try {
            usernameBytes = lowerCaseName.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RoamingException("Could not create SPEKE token", e);
        }
        int usernameLength = usernameBytes.length;

        byte[] secretBytes = null;
        try {
            secretBytes = secretBuffer.toByteArray("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RoamingException("Could not create SPEKE token", e);
        }
        int pinLength = secretBytes.length;

        byte[] serverTokenBytes = null;
        try {
            // Layout: 4-byte big-endian username length, username, 4-byte secret length, secret.
            // Example: "bob" and "1234" give 00 00 00 03 'b' 'o' 'b' 00 00 00 04 '1' '2' '3' '4',
            // 15 bytes.
            serverTokenBytes = new byte[usernameLength + pinLength + 8];
            int i = 0;

            // put usernameLength
            serverTokenBytes[i++] = (byte) (usernameLength >> 24);
            serverTokenBytes[i++] = (byte) ((usernameLength >> 16) & 0xFF);
            serverTokenBytes[i++] = (byte) ((usernameLength >> 8) & 0xFF);
            serverTokenBytes[i++] = (byte) (usernameLength & 0xFF);

            // put username
            System.arraycopy(usernameBytes, 0, serverTokenBytes, i, usernameLength);
            i += usernameLength;

            // put pinLength
            serverTokenBytes[i++] = (byte) (pinLength >> 24);
            serverTokenBytes[i++] = (byte) ((pinLength >> 16) & 0xFF);
            serverTokenBytes[i++] = (byte) ((pinLength >> 8) & 0xFF);
            serverTokenBytes[i++] = (byte) (pinLength & 0xFF);

            // put pin
            System.arraycopy(secretBytes, 0, serverTokenBytes, i, pinLength);

            // Hash the entire thing
            ExtendedHasher hasher = new ExtendedHasher();
            hasher.setInput(serverTokenBytes);
            // Produces a 25-byte token.
            ByteArray token = new ByteArray(hasher.getOutput(25, 1000));
            return token;
        } finally {
            // wipe the input array
            SecureUtils.wipe(serverTokenBytes);
            serverTokenBytes = null;
            // wipe the pin
            SecureUtils.wipe(secretBytes);
            secretBytes = null;
            pinLength = 0;
        }
    }

    /**
     * Calculate D value using the other recipients V and the private key created in the generatePublicValue() method.
     * <p/>
     * The size in bits of the key to be derived using ANSI X9.63 with SHA-1 is passed in.
     */
    ByteArray deriveSharedKey(byte[] V, int keySize) throws InvalidKeyException {
        // create BigInteger from V
        BigInteger bigV = new BigInteger(1, V);
        // create SPEKEPublicKey from V
        SPEKEPublicKey speckeV = new SPEKEPublicKey(bigV, this.publicKey.getParams());
        // do the last phase of D generation
        this.agreement.doPhase(speckeV, true);
        // get D
        this.sharedSecret = this.agreement.generateSecret();

        // keySize is in bits and >>> 3 turns it into bytes. Example: 128 gives 16 bytes; sizes not
        // a multiple of 8 are rounded down.
        this.derivedKey = X9_63KeyDeriver.deriveUsingSHA1(this.sharedSecret, null, keySize >>> 3);
        return new ByteArray(this.derivedKey);
    }

}
