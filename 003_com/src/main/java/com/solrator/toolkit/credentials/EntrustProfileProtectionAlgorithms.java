package com.solrator.toolkit.credentials;

/**
 * The protection (key size in bits) an Entrust profile is written with for each supported MAC
 * algorithm name (see SecureIniFile.setMacAlgorithm).
 */
final class EntrustProfileProtectionAlgorithms {

    private static final String[] NAMES = { "pbeWithSHA1AndCAST5-CBC", "pbeWithSHA1AndDES-CBC",
        "pbeWithSHA1AndDES-EDE3-CBC", "pbeWithSHA1AndIDEA-CBC" };
    /**
     * Parallel to NAMES: the same index gives the bits, so the two arrays must change together.
     */
    private static final int[] BITS = { 128, 64, 192, 128 };

    private EntrustProfileProtectionAlgorithms() {
    }

    /** The protection of a MAC algorithm; an unsupported name is refused. */
    static int getProtectionAlgorithm(String macAlgorithm) {
        // Matching ignores case: pbewithsha1anddes-cbc gives 64.
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(macAlgorithm))
                return BITS[i];
        // A null name matches nothing and also ends here.
        throw new IllegalArgumentException("Unsupported profile MAC algorithm '" + macAlgorithm + "'");
    }
}
