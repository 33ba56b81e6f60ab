package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the client context's exceptions (facility 36, the client context).
 */
public class ServiceExceptionBundle extends B2BListResourceBundle {
    /**
     * Keys are numbers in string form, unique within facility 36; each needs a row in contents.
     */
    public static final String SVC_NOT_CON_TO_SERVER = String.valueOf(9501);
    public static final String SVC_FAILED_INVOKE = String.valueOf(9502);
    public static final String SVC_NOT_IMPL = String.valueOf(9503);

    static final Object[][] contents = {
            {SVC_NOT_CON_TO_SERVER, "Not connected to a server"},
            {SVC_FAILED_INVOKE, "Service invocation failed: the server returned no data"},
            {SVC_NOT_IMPL, "Not implemented"},
    };

    public int getFacility() {
        return 36;
    }

    protected Object[][] getContents() {
        return contents;
    }
}
