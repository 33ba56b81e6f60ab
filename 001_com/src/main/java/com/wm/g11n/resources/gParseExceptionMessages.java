/*
 * Holds the English texts for parse errors and the numeric codes that name each kind of error.
 * Each message starts with a bracketed id made of the "GBL" prefix, group 001 and a three-digit
 * number. The "msg" entry is a MessageFormat pattern that wraps one of those texts with the
 * failing position and the input.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class gParseExceptionMessages
    extends ListResourceBundle {

    /**
     * Nothing here ties a constant to a key; the match is by number only. Each value equals the
     * last field of one message id, such as 1 for [GBL.001.001] and 100 for [GBL.001.100], while
     * UNKNOWN_ERROR is -1 and its text carries 999.
     */
    public final static int ILLEGAL_CHARACTER = 1;
    public final static int DECIMAL_SEPARATOR_ERROR = 2;
    public final static int GROUP_SEPARATOR_ERROR = 3;
    public final static int SIGN_ERROR = 4;
    public final static int EXPONENT_ERROR = 5;
    public final static int VALUE_OUT_OF_RANGE_ERROR = 6;
    public final static int ILLEGAL_INTEGER_ERROR = 7;
    public final static int NULL_VALUE_ERROR = 8;
    public final static int DATE_SEPARATOR_ERROR = 9;
    public final static int DATE_VALUE_ERROR = 10;
    public final static int SURROGATE_ERROR = 11;
    public final static int INTERNAL_ERROR = 100;
    public final static int UNKNOWN_ERROR = -1;

    /**
     * For "msg", formatting with ("[GBL.001.001] Illegal ...", 3, "12a") yields the error text, a
     * newline, then "Error at position 3 in input string 12a". {1} uses the integer number style,
     * so in English 1234 prints as 1,234.
     */
    private static final Object[][] content = {
        { "id",				"GBL"	},
        { "msg",			"{0}\nError at position {1, number, integer} in input string {2}"	},
        { "illegal",		"[GBL.001.001] Illegal Character Error: An illegal character was found during parsing."		},
        { "decimal",		"[GBL.001.002] Decimal Separator Error: An extra or illegal decimal separator was found"		},
        { "group",			"[GBL.001.003] Group Separator Error: An extra or illegal group separator was found."		},
        { "sign",			"[GBL.001.004] Sign Error: a sign character was found in the wrong place or the "+
                                           "positive or negative string format was malformed (usually a missing close bracket)."
                                         },
        { "exponent",		"[GBL.001.005] Exponent Error: A malformed or illegal exponent value was found."		},
        { "range",			"[GBL.001.006] Out of Range Error: One of the fields in the input was out of the allowed range."		},
        { "integer",		"[GBL.001.007] Illegal Integer Error: The value passed in was not an integer or "+
                                            "was too large or too small to store in one of the integer types."
                                          },
        { "null",			"[GBL.001.008] Null Value Error: The value passed in was null."		},
        { "date_separator",	"[GBL.001.009] Date Separator Error: One of the separators in the date string could not be decoded."		},
        { "date_value",		"[GBL.001.010] Date Value Error: One of the fields contains an incorrect value, such as the 37th of March."		},
        { "surrogate",		"[GBL.001.011] Surrogate Error: An unpaired UTF-16 surrogate character or malformed "+
	                                        "surrogate pair was found during parsing"},
        { "internal",		"[GBL.001.100] Internal Error"},
        { "unknown_error",	"[GBL.001.999] Unknown Error."},
    };

    /**
     * Returns the private static array itself; ListResourceBundle builds its key map from it on
     * first lookup.
     */
    protected Object[][] getContents() {
        return content;
    }
}
