package com.solrator.toolkit.capi;

/**
 * An algorithm a provider supports, from the PROV_ENUMALGS_EX structure of PP_ENUMALGS_EX:
 * ALG_ID, default, minimum and maximum key length, protocols, the short name (20 characters) and
 * the long name (40 characters).
 */
public class ProviderAlgorithmInfo {

    private final int algId;
    private final int defaultLength;
    private final int minLength;
    private final int maxLength;
    private final String name;
    private final String longName;

    public ProviderAlgorithmInfo(byte[] data) {
        // Offsets: four ints at 0 to 15, protocols at 16 (not kept), name length at 20, name at 24
        // to 43, long-name length at 44, long name at 48 to 87.
        algId = CapiConstants.toInt(data, 0);
        defaultLength = CapiConstants.toInt(data, 4);
        minLength = CapiConstants.toInt(data, 8);
        maxLength = CapiConstants.toInt(data, 12);
        // The length is capped at the field size, so a stated length of 25 reads at most 20 bytes
        // and never reaches the long-name length at 44.
        name = string(data, 24, Math.min(CapiConstants.toInt(data, 20), 20));
        longName = string(data, 48, Math.min(CapiConstants.toInt(data, 44), 40));
    }

    private static String string(byte[] data, int offset, int length) {
        int end = offset;
        // Stops at the first zero byte or at the array end; a negative length makes the bound
        // smaller than offset, so nothing is read.
        while (end < Math.min(data.length, offset + length) && data[end] != 0)
            end++;
        // Bytes are decoded with the platform default charset; if nothing was read, the result is
        // "".
        return end > offset ? new String(data, offset, end - offset) : "";
    }

    public int getAlgId() {
        return algId;
    }

    public int getDefaultLength() {
        return defaultLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }
}
