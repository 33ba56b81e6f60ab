package com.wm.xsd.component;

/**
 * What a wildcard allows: elements or attributes of any namespace, processed laxly.
 */
public class XSWildcard
{
    /**
     * No setters: every wildcard allows "##any" with "lax" processing.
     */
    String namespace = "##any";
    String processContents = "lax";

    public String getNamespace()
    {
	return namespace;
    }

    public String getProcessContents()
    {
	return processContents;
    }
}
