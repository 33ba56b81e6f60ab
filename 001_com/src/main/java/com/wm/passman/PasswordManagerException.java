package com.wm.passman;

import com.wm.util.LocalizedException;

/**
 * A password that could not be stored, found or removed. Its message is given by id: the
 * component, facility and number ("ISC.77.3"); the text is the bundle's "facility.number" entry.
 */
public class PasswordManagerException extends LocalizedException {

    public PasswordManagerException(String msgId, String bundleName) {
        // The component is cut off: "ISC.77.3" looks up "77.3". An id with no dot is used whole.
        super(bundleName, msgId.substring(msgId.indexOf('.') + 1), PasswordManagerException.class.getClassLoader());
    }
}
