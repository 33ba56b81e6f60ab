package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.util.Values;

/**
 * An error the server sent back in a reply: the reply's record, with its $errorInfo, is kept.
 */
public class WmCommException extends CommException {

    private final IData encodedError;

    public WmCommException(IData encodedError) {
        super(message(encodedError));
        // The whole reply record is kept so callers can also read $localizedError, $errorType and
        // $errorDump.
        this.encodedError = encodedError;
    }

    private static String message(IData rec) {
        // Null when the record has no $errorInfo or the record has no $error in it.
        Values info = Values.use(rec).getValues(WmMessage.ERROR_INFO_KEY);
        return info == null ? null : info.getString("$error");
    }

    /** @return the reply record that holds $errorInfo. */
    public IData getEncodedError() {
        return encodedError;
    }
}
