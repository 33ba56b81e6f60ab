package com.solrator.toolkit.roaming;

import iaik.asn1.ASN1Object;
import iaik.asn1.ENUMERATED;

import java.math.BigInteger;

/** What the roaming server does with a file: EntrustFileOperation ::= ENUMERATED { replace(0), delete(1) }. */
public final class EntrustFileOperation {

    public static final EntrustFileOperation REPLACE = new EntrustFileOperation(0);
    public static final EntrustFileOperation DELETE = new EntrustFileOperation(1);

    private final int value;

    private EntrustFileOperation(int value) {
        this.value = value;
    }

    static EntrustFileOperation decode(ASN1Object obj) {
        // Only 1 maps to DELETE; any other value, 2 for example, decodes as REPLACE.
        return ((BigInteger) obj.getValue()).intValue() == 1 ? DELETE : REPLACE;
    }

    /**
     * Equal by value, so comparisons do not depend on using the shared constants.
     */
    public boolean equals(Object o) {
        return o instanceof EntrustFileOperation && ((EntrustFileOperation) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    ASN1Object toASN1Object() {
        return new ENUMERATED(value);
    }
}
