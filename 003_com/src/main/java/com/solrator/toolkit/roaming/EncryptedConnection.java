/*
 * Adds encryption to the base connection's message hooks, so that send and readMessage pass each
 * body through a javax.crypto Cipher. Until configure supplies a key, bodies go through unchanged,
 * just as in the base class. Every encrypt or decrypt call re-initialises the one shared Cipher
 * with the stored key and parameters before running doFinal. close shuts the socket first, then
 * wipes and drops the key.
 */
package com.solrator.toolkit.roaming;

import java.net.Socket;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

class EncryptedConnection extends RoamingConnection {

    private SecretKey key;

    private Cipher cipher;

    private AlgorithmParameters params;

    EncryptedConnection(Socket socket) {
        super(socket);
    }

    /**
     * Stores the references as given. A non-null key switches encryption on for every later send
     * and readMessage on this connection.
     */
    void configure(Cipher cipher, SecretKey key, AlgorithmParameters params) {
        this.key = key;
        this.cipher = cipher;
        this.params = params;
    }

    @Override
    void close() {
        super.close();
        // Only IAIK secret keys offer destroyCriticalData, so only they have their key bytes
        // wiped. Other key types are just released.
        if ((this.key != null) && (this.key instanceof iaik.security.cipher.SecretKey)) {
            ((iaik.security.cipher.SecretKey) this.key).destroyCriticalData();
        }
        // With the key gone, any later encrypt or decrypt call returns its input unchanged.
        this.key = null;
    }

    @Override
    byte[] encrypt(byte[] body) throws RoamingException {
        // No key means passthrough. This is the case before configure and after close.
        if (this.key == null) {
            return body;
        }

        try {
            // Re-initialising before each message starts the cipher from the same key and
            // parameters every time. The Cipher may last have been used for decrypting.
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.params);
        } catch (InvalidKeyException e) {
            throw new RoamingException("Could not encrypt data", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RoamingException("Could not encrypt data", e);
        }

        try {
            return this.cipher.doFinal(body);
        } catch (IllegalBlockSizeException e) {
            throw new RoamingException("Could not encrypt data", e);
        } catch (BadPaddingException e) {
            throw new RoamingException("Could not encrypt data", e);
        }
    }

    @Override
    byte[] decrypt(byte[] body) throws RoamingException {
        if (this.key == null) {
            return body;
        }

        try {
            // Same reset as in encrypt, now in decrypt mode. Both methods share this Cipher.
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.params);
        } catch (InvalidKeyException e) {
            throw new RoamingException("Could not decrypt data", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RoamingException("Could not decrypt data", e);
        }

        try {
            return this.cipher.doFinal(body);
        } catch (IllegalBlockSizeException e) {
            throw new RoamingException("Could not decrypt data", e);
        } catch (BadPaddingException e) {
            // Padding failures, such as a wrong key or a changed body, are reported as a
            // RoamingException.
            throw new RoamingException("Could not decrypt data", e);
        }
    }
}
