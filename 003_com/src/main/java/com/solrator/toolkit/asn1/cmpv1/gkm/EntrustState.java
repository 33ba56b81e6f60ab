package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ENUMERATED;

import java.math.BigInteger;

/**
 * The state of a user at the CA: EntrustState ::= ENUMERATED { added(0), activated(1),
 * disabled(2), exporthold(3), exported(4), importkr(5) }.
 */
public class EntrustState {

    /**
     * Indexed by the enumerated value, so its order must match the constants below and its length
     * bounds decoding.
     */
    private static final String[] NAMES = { "added", "activated", "disabled", "exporthold", "exported", "importkr" };

    public static final EntrustState added = new EntrustState(0);
    public static final EntrustState activated = new EntrustState(1);
    public static final EntrustState disabled = new EntrustState(2);
    public static final EntrustState exporthold = new EntrustState(3);
    public static final EntrustState exported = new EntrustState(4);
    public static final EntrustState importkr = new EntrustState(5);

    private final int value;

    private EntrustState(int value) {
        this.value = value;
    }

    public EntrustState(ASN1Object obj) throws CodingException {
        value = ((BigInteger) obj.getValue()).intValue();
        // Rejects values outside 0..5 so that toMessageString can index NAMES without going out of
        // range.
        if (value < 0 || value >= NAMES.length)
            throw new CodingException("Unknown user state " + value);
    }

    /**
     * Compares by value, so a decoded state equals the matching constant: ENUMERATED 2 equals
     * disabled.
     */
    public boolean equals(Object o) {
        return o instanceof EntrustState && ((EntrustState) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toMessageString() {
        return NAMES[value];
    }

    public ASN1Object toASN1Object() {
        return new ENUMERATED(value);
    }
}
