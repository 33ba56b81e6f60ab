package com.wm.soap.coder;

import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Namespace names and types of SOAP 1.1 encoding and XML Schema.
 */
public class SoapConstants
{
    public static final Name SOAP_ENCODING_11_NS = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
    public static final Name SOAP_ENVELOPE_11_NS = Name.create("http://schemas.xmlsoap.org/soap/envelope/");
    /** the encoding style encoded values are written in when none is named */
    public static final Name DEFAULT_ENCODING_STYLE = SOAP_ENCODING_11_NS;
    public static final Name SCHEMA_10_NS = Name.create("http://www.w3.org/2001/XMLSchema");
    public static final Name SCHEMA_INSTANCE_10_NS = Name.create("http://www.w3.org/2001/XMLSchema-instance");
    /**
     * These are the older XML Schema namespace names, kept beside SCHEMA_10_NS.
     */
    public static final Name SCHEMA_OCTOBER_2000_NS = Name.create("http://www.w3.org/2000/10/XMLSchema");
    public static final Name SCHEMA_APRIL_2000_NS = Name.create("http://www.w3.org/1999/XMLSchema");
    /** the namespace of this product's own SOAP types (documents, vectors, XML nodes) */
    public static final Name WEBM_SOAP_NS = Name.create("http://www.webMethods.com/2001/10/soap/encoding");
    /**
     * The system property is read once, when this class loads; setting it later has no effect.
     */
    public static final Name WEBM_DEFAULT_NAMESPACE =
	Name.create(System.getProperty("watt.server.ws.defaultNamespace", "http://www.webMethods.com/noNamespace/"));
    public static final QName ANY_TYPE = QName.create(SCHEMA_10_NS, Name.create("anyType"));
    /**
     * The decoder treats an element with this xsi:type as an array even where it names no
     * arrayType.
     */
    public static final QName ARRAY = QName.create(SOAP_ENCODING_11_NS, Name.create("Array"));
}
