package com.wm.data;

/**
 * An object that can be written to and read back from an IData.
 */
public interface IDataPortable {

    /**
     * IDataUtil.getIData turns such a value into an IData through this method.
     */
    IData getAsData();

    void setFromData(IData data);
}
