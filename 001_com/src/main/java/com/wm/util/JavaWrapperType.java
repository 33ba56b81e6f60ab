package com.wm.util;

/**
 * The Java wrapper types a field may hold, by type number.
 */
public class JavaWrapperType {

    private static final String[] NAMES = {
        "UNKNOWN", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Double",
        "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.util.Date",
        "byte []", "java.math.BigDecimal", "java.math.BigInteger"};

    /** @return the type names, indexed by type number. */
    public static String[] getNames() {
        // A copy, so callers cannot change the shared table. Index 0, UNKNOWN, is for unknown
        // types.
        return NAMES.clone();
    }
}
