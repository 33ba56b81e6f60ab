package com.solrator.toolkit.credentials;

/**
 * Where a User's Digital Identity is written after a change (password, key update) or when it is
 * created (User.setCredentialWriter): a profile file or stream, PKCS#12, a token, CAPI.
 */
public abstract class CredentialWriter {

    /** The credential kind doing the writing. */
    CredentialKind handler;

    CredentialKind getCredentialKind() {
        return handler;
    }

    /** Whether this writer can still write (some can write only once). */
    boolean writePossible() {
        return handler != null && handler.isValid();
    }

    /** The name of this kind of writer. */
    public abstract String getType();
}
