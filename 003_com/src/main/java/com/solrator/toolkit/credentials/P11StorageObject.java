package com.solrator.toolkit.credentials;

/**
 * An object of a Digital Identity to be stored on a Cryptoki token (a card), as
 * CMPForCardMS.getDigitalIdRepresentation gives them to a card management system: its label and
 * whether it is private (CKA_PRIVATE, readable only after login). All are token objects.
 */
public abstract class P11StorageObject {

    private final boolean isPrivate;
    private final String label;

    /**
     * Both values are fixed at construction; private key objects always pass true.
     */
    P11StorageObject(boolean isPrivate, String label) {
        this.isPrivate = isPrivate;
        this.label = label;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getLabel() {
        return label;
    }
}
