package com.solrator.toolkit.credentials;

import java.util.StringTokenizer;

/**
 * A colon-separated container name in the form:
 * <br>
 * label ':' keyId ':' location
 */
final class ColonSeparatedContainerName extends CapiContainerName
{
    private String label;

    private String keyId;

    private String location;

    ColonSeparatedContainerName(String nopwdName) throws PreallocatedException { 

        // The delimiters are returned as tokens, so "a:b:c" gives exactly five tokens and an empty
        // part shows up as a ':' token.
        StringTokenizer st = new StringTokenizer(nopwdName, ":", true);
        if (st.countTokens() != 5) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }
        
        label = st.nextToken();
        st.nextToken();
        keyId = st.nextToken();
        st.nextToken();
        location = st.nextToken();

        // Catches empty parts such as "a::c"; the count stays five, but a ':' takes the place of a
        // value.
        if (label.equals(":") || keyId.equals(":") || location.equals(":")) {
            throw PreallocatedException.INSTANCE; // Nothing we can do!
        }
    }

    /**
     * Labels are compared case-insensitively, key ids exactly.
     */
    boolean matches(CapiContainerName other) {
        // The location is not compared, so names that differ only in location match.
        if (other instanceof ColonSeparatedContainerName) {
            ColonSeparatedContainerName csothr = (ColonSeparatedContainerName) other;

            return label.equalsIgnoreCase(csothr.label)
                    && keyId.equals(csothr.keyId);
        }
        return false;
    }
}
