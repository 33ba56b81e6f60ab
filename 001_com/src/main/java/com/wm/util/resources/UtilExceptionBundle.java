package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception texts of com.wm.util (facility 77, utility).
 */
public class UtilExceptionBundle extends B2BListResourceBundle {

    /**
     * The keys are the message numbers as strings; each key has one entry in contents.
     */
    public static final String FILE_IO_DIR = String.valueOf(9101);
    public static final String FILE_IO_FILE = String.valueOf(9102);
    public static final String INVALID_LOCALNAME0 = String.valueOf(9103);
    public static final String INVALID_LOCALNAME1 = String.valueOf(9104);
    public static final String INVALID_LOCALNAME2 = String.valueOf(9105);
    public static final String EMPTY_NAMESPACE_NAME = String.valueOf(9106);
    public static final String PREFIX_WO_NAMESPACE = String.valueOf(9107);
    public static final String INVALID_NC_NAME = String.valueOf(9108);

    /**
     * A text with {0} is filled in with one argument when the message is made.
     */
    static final Object[][] contents = {
        {FILE_IO_DIR, "Directory does not exist"},
        {FILE_IO_FILE, "Not a directory"},
        {INVALID_LOCALNAME0, "Local name is missing"},
        {INVALID_LOCALNAME1, "Local name is empty"},
        {INVALID_LOCALNAME2, "Local name {0} is not a valid NCName"},
        {EMPTY_NAMESPACE_NAME, "Namespace name is empty"},
        {PREFIX_WO_NAMESPACE, "Prefix without a namespace in {0}"},
        {INVALID_NC_NAME, "Local name of {0} is not a valid NCName"},
    };

    /**
     * All messages of this bundle belong to facility 77.
     */
    public int getFacility() {
        return 77;
    }

    protected Object[][] getContents() {
        return contents;
    }
}
