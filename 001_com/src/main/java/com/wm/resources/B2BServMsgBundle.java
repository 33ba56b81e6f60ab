package com.wm.resources;

import java.util.ListResourceBundle;

/**
 * Root bundle for the server-side messages logged by this code (keys "facility.code"): the
 * client context (36) and the crypto accelerator connection (27).
 */
public class B2BServMsgBundle extends ListResourceBundle {

    /**
     * Keys are "facility.code", and {0} is filled by the caller. A plain ListResourceBundle, so it
     * has no facility method.
     */
    static final Object[][] contents = {
        {"27.1", "Crypto accelerator not available"},
        {"27.2", "Crypto accelerator connection failed: {0}"},
        {"27.3", "Invalid crypto accelerator port setting; the default port is used"},
        {"27.4", "Crypto accelerator connection lost: {0}"},
        {"27.5", "Connected to the crypto accelerator"},
        {"36.1", "Invoking {0}"},
        {"36.2", "Context error: {0}"},
        {"36.3", "Error closing session"},
    };

    protected Object[][] getContents() {
        return contents;
    }
}
