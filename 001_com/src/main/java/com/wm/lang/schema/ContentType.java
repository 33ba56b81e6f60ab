package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * What a field or element may hold: a simple type (1), a complex type (2) or a whole schema (3).
 */
public interface ContentType
{
    /**
     * These values are stored as strings under TypeDef.KEY_CONTENTTYPE. Data without that key
     * reads as SIMPLE.
     */
    int SIMPLE = 1;
    int COMPLEX = 2;
    int SCHEMA = 3;

    int getType();

    String getName();

    Values getValues();

    IData getAsData();

    void setFromData(IData data);

    /**
     * Checks value against this type; errors go to workspace when it is a ValidationWorkspace.
     * @return whether value is valid
     */
    boolean validate(String value, Object workspace);
}
