package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.CipherDataException;

import org.w3c.dom.Element;

/**
 * The content of a xenc:CipherData element: a CipherValue (type 1) or a CipherReference (type 2).
 */
abstract class CipherDataSource {
    /** 1 for a CipherValue, 2 for a CipherReference */
    protected int type;

    /** Returns the cipher data bytes. */
    abstract byte [] getData() throws CipherDataException;

    /** Appends this source to the given CipherData element. */
    abstract void appendTo(Element parent);

    /**
     * Subclasses must set type; a field left unset reads 0, which matches neither kind.
     */
    int getType() {
        return type;
    }
}
