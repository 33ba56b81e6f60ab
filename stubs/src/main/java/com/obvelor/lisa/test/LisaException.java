// Stand-in for the test tool's host type com.obvelor.lisa.test.LisaException: the host's exception and its report format.
package com.obvelor.lisa.test;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LisaException extends Exception {

    private static final long serialVersionUID = 1L;

    public LisaException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Renders an exception for the event log: the prefix and message, where it came from, and the stack trace.
     */
    public static String exceptionToString(String prefix, String source, String msg, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println((prefix == null ? "" : prefix) + (msg == null ? "" : msg));
        if (source != null) {
            pw.println("Source: " + source);
        }
        if (e != null) {
            e.printStackTrace(pw);
        }
        pw.flush();
        return sw.toString();
    }
}
