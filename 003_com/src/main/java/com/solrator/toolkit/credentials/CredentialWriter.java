package com.solrator.toolkit.credentials;

/**
 * Where a User's Digital Identity is written after a change (password, key update) or when it is
 * created (User.setCredentialWriter): a profile file or stream, PKCS#12, a token, CAPI.
 */
public class CredentialWriter {

    /** The credential kind doing the writing. */
    CredentialKind handler;

    /**
     * Leaves handler null, so writePossible is false and getType fails until a subclass sets a
     * handler.
     */
    CredentialWriter() {
    }

    /** A writer that writes through the given credential kind. */
    CredentialWriter(CredentialKind handler) {
        this.handler = handler;
    }

    CredentialKind getCredentialKind() {
        return handler;
    }

    /** Whether this writer can still write (some can write only once). */
    boolean writePossible() {
        return handler != null && handler.isValid();
    }

    /** The name of this kind of writer. */
    public String getType() {
        // The handler's simple class name: a class com.x.EpfFileWriter gives EpfFileWriter.
        return handler.getClass().getName().substring(handler.getClass().getName().lastIndexOf('.') + 1);
    }
}
