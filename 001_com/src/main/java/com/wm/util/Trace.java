package com.wm.util;

/**
 * Trace output settings of the server.
 */
public class Trace {

    /** Date stamp format used when watt.server.dateStampFmt is not set. */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
}
