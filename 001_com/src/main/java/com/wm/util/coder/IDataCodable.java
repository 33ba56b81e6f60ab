package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object whose state is kept in an IData.
 */
public interface IDataCodable {

    IData getIData();

    /**
     * The coders call this on a new no-argument instance with the decoded Values.
     */
    void setIData(IData data);
}
