package com.solrator.toolkit.credentials;

import iaik.utils.Util;

/**
 * A data object (CKO_DATA) of a Digital Identity on a token: label, application ("Entrust" for the
 * per-key objects) and value; string values are kept as ASCII bytes.
 */
public class P11DataObject extends P11StorageObject {

    private final String application;
    private final byte[] value;

    P11DataObject(Boolean isPrivate, String label, byte[] value) {
        // Raw byte values carry no application.
        this(isPrivate, label, null, value);
    }

    P11DataObject(Boolean isPrivate, String label, String application, String value) {
        // A null string stays null; otherwise it is stored as ASCII bytes.
        this(isPrivate, label, application, value == null ? null : Util.toASCIIBytes(value));
    }

    private P11DataObject(Boolean isPrivate, String label, String application, byte[] value) {
        // Unboxed here, so a null Boolean throws NullPointerException.
        super(isPrivate.booleanValue(), label);
        this.application = application;
        this.value = value;
    }

    public String getApplication() {
        return application;
    }

    public byte[] getValue() {
        return value;
    }
}
