package com.solrator.toolkit.pkcs11;

import com.solrator.toolkit.exceptions.UserFatalException;

/** Information on the slots and tokens of an open Cryptoki library. */
public class PKCS11Information {

    private final PKCS11LibraryConnection connection;

    public PKCS11Information(PKCS11LibraryConnection connection) {
        this.connection = connection;
    }

    /** The slots, with a token present only if tokenPresent. */
    public SlotList getSlotList(boolean tokenPresent) throws UserFatalException {
        // Goes through getJNIPKCS11 on every call, so after closeConnection this throws
        // UserFatalException rather than reach the unloaded library.
        return connection.getJNIPKCS11().getSlotList(tokenPresent);
    }

    public TokenInfo getTokenInfo(long slotId) throws UserFatalException {
        return connection.getJNIPKCS11().getTokenInfo(slotId);
    }
}
