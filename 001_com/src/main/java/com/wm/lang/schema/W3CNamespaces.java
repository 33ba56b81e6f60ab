package com.wm.lang.schema;

import com.wm.util.Name;

/**
 * Namespace names of the W3C recommendations the schema layer reads and writes.
 */
public class W3CNamespaces
{
    public static final Name XSD = Name.create("http://www.w3.org/2001/XMLSchema");
    public static final Name XSI = Name.create("http://www.w3.org/2001/XMLSchema-instance");
    public static final Name XML = Name.create("http://www.w3.org/XML/1998/namespace");
    public static final Name WSDL = Name.create("http://schemas.xmlsoap.org/wsdl/");
    public static final Name SOAP_ENCODING = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
    /** The namespace given to what has none (system property watt.server.ws.defaultNamespace). */
    public static final Name WEBM_DEFAULT_NAMESPACE =
	Name.create(System.getProperty("watt.server.ws.defaultNamespace", "http://www.webMethods.com/noNamespace/"));
}
