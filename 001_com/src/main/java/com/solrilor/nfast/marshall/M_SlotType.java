/*
 * Names the five slot type tags, 0 through 4, and converts between a tag and its name.
 */
package com.solrilor.nfast.marshall;

public class M_SlotType
{
    public static final int Unknown = 0;
    public static final int DataKey = 1;
    public static final int SmartCard = 2;
    public static final int Emulated = 3;
    public static final int SoftToken = 4;
    int value;
    /**
     * The long is cast to int first. Example: 3 gives "Emulated", and any value outside 0 to 4
     * gives "???".
     */
    public static String toString(long val)
    {
        String value = null;
        switch (((int)val)) {
        case Unknown: value = "Unknown"; break;
        case DataKey: value = "DataKey"; break;
        case SmartCard: value = "SmartCard"; break;
        case Emulated: value = "Emulated"; break;
        case SoftToken: value = "SoftToken"; break;
        default: value = "???"; break;
        }
        return value;
    }
    /**
     * Matching is exact and case-sensitive, so "emulated" returns -1. A null val throws
     * NullPointerException.
     */
    public static int toInt(String val)
    {
        if (val.compareTo("Unknown") == 0) return Unknown;
        if (val.compareTo("DataKey") == 0) return DataKey;
        if (val.compareTo("SmartCard") == 0) return SmartCard;
        if (val.compareTo("Emulated") == 0) return Emulated;
        if (val.compareTo("SoftToken") == 0) return SoftToken;
        return -1;
    }
}
