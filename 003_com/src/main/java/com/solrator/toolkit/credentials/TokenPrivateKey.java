package com.solrator.toolkit.credentials;

import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;

import java.security.PrivateKey;

/**
 * A private key that stays on a Cryptoki token: the handle of its token object, the session it was
 * found or made in, and the slot, over the library connection. The key value never leaves the
 * token, so there is no encoding; operations go through the library (see RSAPKCS11).
 */
public abstract class TokenPrivateKey implements PrivateKey {

    private final PKCS11LibraryConnection connection;
    private final long session;
    private final long objectHandle;
    private final long slotId;

    TokenPrivateKey(PKCS11LibraryConnection connection, long session, long objectHandle, long slotId) {
        this.connection = connection;
        this.session = session;
        this.objectHandle = objectHandle;
        this.slotId = slotId;
    }

    /**
     * The handle means something only within this key's connection and slot.
     */
    public long getObjectHandle() {
        return objectHandle;
    }

    public long getSessionHandle() {
        return session;
    }

    public PKCS11LibraryConnection getPKCS11LibraryConnection() {
        return connection;
    }

    public long getSlotID() {
        return slotId;
    }

    /** No encoding: the key value cannot be read from the token. */
    public String getFormat() {
        return null;
    }

    /**
     * Key allows null when there is no encoding; code that needs the key's bytes cannot use a
     * token key.
     */
    public byte[] getEncoded() {
        return null;
    }
}
