package com.solrator.toolkit.capi;

/** Key pairs of a key container (AT_). */
public final class KeySpec extends CapiConstants {

    public static final KeySpec AT_KEYEXCHANGE = new KeySpec(1);
    /**
     * CryptHash signs with this key pair unless it is told otherwise.
     */
    public static final KeySpec AT_SIGNATURE = new KeySpec(2);

    private static final KeySpec[] ALL = { AT_KEYEXCHANGE, AT_SIGNATURE };

    private KeySpec(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static KeySpec fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // Any value other than 1 or 2 gives a new object on every call.
        return new KeySpec(value);
    }
}
