package com.wm.soap.coder;

/**
 * Codes the values of one type: simple ones to and from text, complex ones as elements.
 */
public interface ITypeCoder
{
    /**
     * For BaseTypeCoder subclasses, exactly one of these two is true.
     */
    boolean isSimpleTypeCoder();

    boolean isComplexTypeCoder();

    /** @return the Java class of the decoded values. */
    Class getJavaClass();
}
