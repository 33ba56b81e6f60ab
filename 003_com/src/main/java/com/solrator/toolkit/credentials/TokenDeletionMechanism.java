package com.solrator.toolkit.credentials;

/**
 * Which objects are deleted from a token before a Digital Identity is created or recovered on it:
 * only the Entrust objects (the default), or all objects.
 */
public final class TokenDeletionMechanism {

    public static final TokenDeletionMechanism ENTRUST_OBJECTS = new TokenDeletionMechanism("ENTRUST_OBJECTS");
    public static final TokenDeletionMechanism ALL_OBJECTS = new TokenDeletionMechanism("ALL_OBJECTS");

    private final String name;

    /**
     * Private, so the two constants are the only instances and can be compared with ==.
     */
    private TokenDeletionMechanism(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
