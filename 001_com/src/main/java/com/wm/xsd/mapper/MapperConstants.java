package com.wm.xsd.mapper;

import com.wm.util.Name;
import com.wm.util.QName;

public interface MapperConstants {

    /** 
     * Prefix of names that will be added as attribute.
     */    
    static public final String ATTRIBUTE_PREFIX              = "@";
    /**
     * Defaults for the IXSDMapper setters of the same names.
     */
    static public final boolean DEFAULT_USE_SOAP_RPC_STYLE   = false;
    static public final boolean DEFAULT_USE_SCHEMA_LOCATION = false;
    static public final boolean DEFAULT_USE_TOP_LEVEL       = false;
 
    /*
     * Default for whether wrapper complex types are created for the
     * input document types.
     */
    static public final boolean DEFAULT_USE_WRAPPER_COMPLEX_TYPES_FOR_INPUT_DOCUMENT_TYPES = true;

    // field name marking the body
    static public final String STARBODY                      = "*body";
    // if the field is an array, type of the array element will be added to that name
    static public final String ARRAY_OF                      = "ArrayOf";
    /**
     * File-name suffix appended to generated schema names.
     */
    static public final String XSD_POSTFIX                   = ".xsd";
    /** used as prefix of the local name for the target ns */
    static public final String ROOT                            = "tns";
    /**
     * File name used for the schema that has no target namespace.
     */
    static public final String NO_TNS_FILE_NAME            = "no-tns.xsd";


    /**
     * Constants for Schema Namespace Names for various versions and their equivalent 
     * Name Objects.
     */
    static public final String SCHEMA_REC_10                   = "http://www.w3.org/2001/XMLSchema";
    /**
     * Older draft schema namespaces, kept alongside the final one so every version can be
     * recognized.
     */
    static public final String SCHEMA_1999                     = "http://www.w3.org/1999/XMLSchema";
    static public final String SCHEMA_10_2000                  = "http://www.w3.org/2000/10/XMLSchema";
    static public final String SCHEMA_08_2000                  = "http://www.w3.org/2000/08/XMLSchema";
    /**
     * Name forms of the namespace strings, for comparisons that take Name rather than String.
     */
    static public final Name   SCHEMA_REC_10_NAME              = Name.create(SCHEMA_REC_10);
    static public final Name   SCHEMA_10_2000_NAME             = Name.create(SCHEMA_10_2000);
    static public final Name   SCHEMA_08_2000_NAME             = Name.create(SCHEMA_08_2000);
    static public final Name   SCHEMA_1999_NAME                = Name.create(SCHEMA_1999);

    /**
     * QNames for the Schema Built-in types .
     */
    static public final QName  REC_STRING                      = QName.create(SCHEMA_REC_10,"string");
    static public final QName  REC_ANY_SIMPLETYPE              = QName.create(SCHEMA_REC_10,"anySimpleType");
    static public final QName  REC_ANY_TYPE                    = QName.create(SCHEMA_REC_10,"anyType");
    /**
     * This type exists only in the 1999 namespace, not the final one.
     */
    static public final QName  URSIMPLETYPE                    = QName.create(SCHEMA_1999, "urSimpleType");

    /**
     * Constants used for SOAP encoding.
     */
    public  static final String SOAP_ENC                          = "http://schemas.xmlsoap.org/soap/encoding/";
    public  static final String ARRAY                             = "Array";
    /**
     * SOAP-encoded array type, built from the SOAP encoding namespace and the local name "Array".
     */
    public  static final QName  SOAP_ARRAY                        = QName.create(SOAP_ENC, 
                                                                                    ARRAY);

    /**
     * Constants used for arrayType attribute defined by WSDL and SOAP.
     */
    public  static final String  WSDL_11                          = "http://schemas.xmlsoap.org/wsdl/";
    public  static final String  arrayType                        = "arrayType";
    /**
     * The arrayType attribute name qualified in the WSDL namespace and in the SOAP encoding
     * namespace.
     */
    public  static final QName   WSDL_ARRAY_TYPE                  = QName.create(WSDL_11, 
                                                                                 arrayType);
    public  static final QName   SOAP_ARRAY_TYPE                  = QName.create(SOAP_ENC, 
                                                                                 arrayType);

}
