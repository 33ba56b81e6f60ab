package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object whose state is kept in a Values record.
 */
public interface ValuesCodable {

    Values getValues();

    /**
     * The coders call this on a new no-argument instance with the decoded record.
     */
    void setValues(Values values);
}
