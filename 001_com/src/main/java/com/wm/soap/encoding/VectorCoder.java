package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;

/**
 * Vectors: one item element per element. The SOAP encoder and decoder write and read their parts element by element.
 */
public class VectorCoder extends BaseTypeCoder
{
    /**
     * The Java type whose values this coder writes and reads.
     */
    public Class getJavaClass()
    {
	return java.util.Vector.class;
    }
}
