package com.solrator.toolkit.credentials;

import com.solrator.toolkit.util.ByteArray;

import java.util.StringTokenizer;

/**
 * Pipe separated container names have the format:
 * <br>
 * version '|' type '|' serial number '|' hex value
 */
final class PipeSeparatedContainerName extends CapiContainerName
{
    private String version;

    private String hexValue;

    PipeSeparatedContainerName(String nopwdName) throws PreallocatedException {

        // Delimiters are returned as tokens, so four parts give seven tokens and an empty part is
        // caught by the later value checks.
        StringTokenizer st = new StringTokenizer(nopwdName, "|", true);

        if (st.countTokens() != 7) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }

        version = st.nextToken();

        if (!version.equals("1") && !version.equals("2")) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }

        st.nextToken();

        String authType = st.nextToken();

        if (!authType.equals("20") && !authType.equals("80")) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }

        st.nextToken();

        String nSerialNumber = st.nextToken();
        // A non-numeric serial makes parseInt throw NumberFormatException, not
        // PreallocatedException.
        int i = Integer.parseInt(nSerialNumber, 10);
        if (nSerialNumber.length() == 0 || i < 0) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }

        st.nextToken();

        hexValue = st.nextToken();

        // At most 32 hex characters, that is 16 bytes, are accepted.
        if (hexValue.length() > 32) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }

        try {
            // Only checks that the value is valid hex.
            new ByteArray().fromHexString(hexValue);
        }
        catch(NumberFormatException ne) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }
    }

    boolean matches(CapiContainerName other) {
        if (other instanceof PipeSeparatedContainerName)  {
            PipeSeparatedContainerName psothr  = (PipeSeparatedContainerName) other;
            // Type and serial number are only validated, not compared, so names that differ only
            // in them match.
            return
                version.equalsIgnoreCase(psothr.version)
                && hexValue.equals(psothr.hexValue);
        }
        return false;
    }
}
