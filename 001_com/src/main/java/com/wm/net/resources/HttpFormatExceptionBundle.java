package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception texts of malformed HTTP input (facility 64, network services).
 */
public class HttpFormatExceptionBundle extends B2BListResourceBundle {

    /**
     * 9330 is below the FTP range, which starts at 9340. {0} is the URL text as given.
     */
    public static final String MALFORMED_URL = String.valueOf(9330);

    static final Object[][] contents = {
        {MALFORMED_URL, "Malformed URL: {0}"},
    };

    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }
}
