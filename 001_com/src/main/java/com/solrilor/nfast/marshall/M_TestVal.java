package com.solrilor.nfast.marshall;

/**
 * Comparison operators as int constants; 0 is unused, and toInt returns -1 for unknown names.
 */
public class M_TestVal {
    public static final int
	LT = 1,
	EQ = 2,
	LE = 3,
	GT = 4,
	NE = 5,
	GE = 6;
    int value;

    /**
     * Converts an integer to a String.
     *
     * @param a      The value to be converted to String.
     *
     * @return       The converted String.
     */
    public static String
    toString(long a) {
	// Values outside 1 to 6, including 0, yield "???".
	switch ((int)a) {
	case 1:
	    return "LT";
	case 2:
	    return "EQ";
	case 3:
	    return "LE";
	case 4:
	    return "GT";
	case 5:
	    return "NE";
	case 6:
	    return "GE";
	default:
	    return "???";
	}
    }

    /**
     * Converts a String to an integer.  If the value is not valid,
     * returns -1.
     *
     * @param a      The value to be converted to integer.
     *
     * @return       The converted int.
     */
    public static int
    toInt(String a) {
	// Case-sensitive exact match; a null argument throws NullPointerException.
	if (a.compareTo("LT") == 0)
	    return 1;
	else if (a.compareTo("EQ") == 0)
	    return 2;
	else if (a.compareTo("LE") == 0)
	    return 3;
	else if (a.compareTo("GT") == 0)
	    return 4;
	else if (a.compareTo("NE") == 0)
	    return 5;
	else if (a.compareTo("GE") == 0)
	    return 6;
	else
	    return -1;
    }
}
