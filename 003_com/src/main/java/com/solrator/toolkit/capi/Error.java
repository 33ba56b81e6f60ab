package com.solrator.toolkit.capi;

/** System error codes the CryptoAPI reports (CapiException.getSystemError). */
public final class Error {

    private Error() {
    }

    public static final int ERROR_NO_MORE_ITEMS = 259;
    /**
     * Codes from 0x80000000 up are negative ints; for example, 0x80090016 is -2146893802.
     */
    public static final int NTE_BAD_KEYSET = 0x80090016;
    public static final int NTE_EXISTS = 0x8009000F;
    public static final int CRYPT_E_NOT_FOUND = 0x80092004;
}
