package com.wm.xsd.mapper;

/**
 * Makes mappers from document types to XML Schema.
 */
public class XSDMapperFactory
{
    public static IXSDMapper create()
    {
	return new XSDMapper();
    }
}
