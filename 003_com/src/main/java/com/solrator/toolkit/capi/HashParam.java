package com.solrator.toolkit.capi;

/** Parameters of CryptGetHashParam / CryptSetHashParam (HP_). */
public final class HashParam extends CapiConstants {

    public static final HashParam HP_ALGID = new HashParam(1);
    public static final HashParam HP_HASHVAL = new HashParam(2);
    /**
     * HP_HASHSIZE is 4, not 3; any constant added above must also be listed in ALL.
     */
    public static final HashParam HP_HASHSIZE = new HashParam(4);

    private static final HashParam[] ALL = { HP_ALGID, HP_HASHVAL, HP_HASHSIZE };

    private HashParam(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static HashParam fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // For example, fromValue(3) matches nothing here and returns a new object.
        return new HashParam(value);
    }
}
