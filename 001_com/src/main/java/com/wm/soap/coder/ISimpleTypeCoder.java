package com.wm.soap.coder;

/**
 * Codes values of a simple type to and from their text.
 */
public interface ISimpleTypeCoder extends ITypeCoder
{
    /**
     * Implementing this interface is what makes BaseTypeCoder report a coder as simple.
     */
    String encode(Object data);

    Object decode(String data);
}
