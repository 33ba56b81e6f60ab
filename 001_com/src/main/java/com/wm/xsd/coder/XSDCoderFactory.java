package com.wm.xsd.coder;

/**
 * Makes coders that write schema components as XML Schema text.
 */
public class XSDCoderFactory
{
    public static final String VERSION_1_0 = "1.0";

    public static IXSDCoder create(String version)
    {
	// Only "1.0" is accepted; any other version, null included, throws IllegalArgumentException.
	if (!VERSION_1_0.equals(version))
	    throw new IllegalArgumentException("XML Schema version " + version);
	return new IXSDCoder();
    }
}
