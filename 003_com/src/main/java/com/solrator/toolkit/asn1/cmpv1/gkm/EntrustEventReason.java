package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ENUMERATED;

import java.math.BigInteger;

/**
 * Why a key is managed: EntrustEventReason ::= ENUMERATED { other(0), forceUpdate(1),
 * nearExpired(2), dnChange(3), expired(4), revoked(5), defnUpdate(6), newCertDefn(7),
 * typeChange(8) }.
 */
public class EntrustEventReason {

    /**
     * Index i holds the name of value i. NAMES.length bounds what the decoding constructor
     * accepts, so a new reason needs its name added here in value order.
     */
    private static final String[] NAMES = { "other", "forceUpdate", "nearExpired", "dnChange", "expired",
        "revoked", "defnUpdate", "newCertDefn", "typeChange" };

    public static final EntrustEventReason other = new EntrustEventReason(0);
    public static final EntrustEventReason forceUpdate = new EntrustEventReason(1);
    public static final EntrustEventReason nearExpired = new EntrustEventReason(2);
    public static final EntrustEventReason dnChange = new EntrustEventReason(3);
    public static final EntrustEventReason expired = new EntrustEventReason(4);
    public static final EntrustEventReason revoked = new EntrustEventReason(5);
    public static final EntrustEventReason defnUpdate = new EntrustEventReason(6);
    public static final EntrustEventReason newCertDefn = new EntrustEventReason(7);
    public static final EntrustEventReason typeChange = new EntrustEventReason(8);

    private final int value;

    /**
     * Because this constructor is private, the constants above are the only instances apart from
     * decoded ones.
     */
    private EntrustEventReason(int value) {
        this.value = value;
    }

    public EntrustEventReason(ASN1Object obj) throws CodingException {
        // Only values 0 to 8 are accepted; for example, 9 or -1 throws CodingException. This keeps
        // toString and toMessageString inside NAMES.
        value = ((BigInteger) obj.getValue()).intValue();
        if (value < 0 || value >= NAMES.length)
            throw new CodingException("Unknown event reason " + value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Reasons compare by value, so a decoded reason equals the matching constant even though it is
     * a different instance. Use equals, not ==.
     */
    public boolean equals(Object o) {
        return o instanceof EntrustEventReason && ((EntrustEventReason) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toMessageString() {
        return NAMES[value];
    }

    public String toString() {
        return NAMES[value];
    }

    public ASN1Object toASN1Object() {
        return new ENUMERATED(value);
    }
}
