package iaik.ixsil.init;

/**
 * This class defines some static constants which are used in different aspects of IXSIL.
 *
 */
public class IXSILConstants {

	/**
	 * This constant attribute defines the newline/carriage return byte-sequence that is used
	 * on the system this software is currently running.
	 */
	public static final String NL_ = System.getProperty("line.separator");



	/**
	 * This constant specifies the base name of the IXSIL exception messages properties
	 * resource bundle.
	 */
	public static final String EXCEPTION_MSG_BUNDLE_BASENAME_ = "exceptionMessages";



	/**
	 * This is the name of the utf-8 encoding constant of Java, which may be used
	 * to define explicit utf-8 encoding as character-set.
	 */
	public static final String JAVA_ENCODING_UTF8_ = "UTF8";

	/**
	 * This is the name of the ISO8859-1 encoding constant of Java, which may be used
	 * to define explicit ISO8859-1 encoding as character-set.
	 */
	public static String JAVA_ENCODING_ISO88591_ = "ISO8859_1";




	/**
	 * This static flag determines whether testing and debug output is switched on or off.
	 */
	public static final boolean TESTING_DEBUG_MODE_ = false;

	/**
	 * Package-private compile-time flag, always set to <I>true</I>.
	 */
	static final boolean ENABLED_ = true;




	/**
	 * This string specifies the initialization property name of the name of the implementing class for a concrete
	 * <I>AlgorithmFactory</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_ALGFACTORY_ = "AlgorithmFactory.ImplementingClass";

	/**
	 * This string specifies the initialization property name of the name of the implementing class for a concrete
	 * <I>CanonicalizationUtils</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_C14NUTILS_ = "CanonicalizationUtils.ImplementingClass";

	/**
	 * This string specifies the initialization property name of the name of the implementing class for a concrete
	 * <I>DOMUtils</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_DOMUTILS_ = "DOMUtils.ImplementingClass";

	/**
	 * This string specifies the initialization property name of the name of the implementing class for a concrete
	 * <I>XPathUtils</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_XPATHUTILS_ = "XPathUtils.ImplementingClass";

	/**
	 * This string specifies the initialization property name of the name of the implementing class for a concrete
	 * <I>ExternalReferenceResolver</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_EXERNALREFRESOLVER_ = "ExternalReferenceResolver.ImplementingClass";


	/**
	 * This string specifies the initialization property name of the URL, that points to the
	 * schema file, used for validating <I>Signature</I> elements.
	 * This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_DOMUTILS_SIGNATURE_SCHEMA_ = "DOMUtils.SignatureSchema";

	/**
	 * This string specifies the initialization property name of the <I>reportWarnings</I> DOM parameter
	 * value of the <I>DOMUtils</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_DOMUTILS_REPORT_WARNINGS_ = "DOMUtils.ErrorHandler.reportWarnings";

	/**
	 * This string specifies the initialization property name of the <I>reportErrors</I> DOM parameter
	 * value of the <I>DOMUtils</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_DOMUTILS_REPORT_ERRORS_ = "DOMUtils.ErrorHandler.reportErrors";

	/**
	 * This string specifies the initialization property name of the <I>reportFatalErrors</I> DOM parameter
	 * value of the <I>DOMUtils</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_DOMUTILS_REPORT_FATALERRORS_ = "DOMUtils.ErrorHandler.reportFatalErrors";


	/**
	 * This string specifies the initialization property name of the name of the implementing class for a concrete
	 * <I>VerifierKeyManager</I>. This entry has to be contained in the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_KEYMANAGER_ = "VerifierKeyManager.ImplementingClass";


	/**
	 * This string specifies the property name of the location of the initialization
	 * properties file of IXSIL.
	 */
	public static final String INITPROP_INIT_PROPS_FILE_ = "location.initProperties";

	/**
	 * This string specifies the initialization property name of the name of the algorithms
	 * property file location.
	 */
	public static final String INITPROP_ALGORITHM_PROPS_FILE_ = "location.algorithmsProperties";

	/**
	 * This string specifies the initialization property name of the keyManager
	 * property file location.
	 */
	public static final String INITPROP_KEYMANAGER_PROPS_FILE_ = "location.keyManagerProperties";


	/**
	 * This string specifies the initialization property name of the ISO-639 language code
	 * for which the localized IXSIL exception messages shall be used.
	 */
	public static final String INITPROP_EXCEPTION_LANGUAGE_CODE_ = "IXSILException.ISOLanguageCode";

	/**
	 * This string specifies the initialization property name of the ISO country/culture code
	 * for which the localized IXSIL exception messages shall be used.
	 */
	public static final String INITPROP_EXCEPTION_COUNTRY_CODE_ = "IXSILException.ISOCountryCode";



	/**
	 * This string specifies the initialization property name of the prefix of the namespace for the
	 * XML Signature elements like <I>Signature</I>, <I>DigestValue</I>, <I>SignatureValue</I>...
	 */
	public static final String INITPROP_NS_PREFIX_XMLSIGNATURE_ELEM_ = "namespacePrefix.XMLSignature";

	/**
	 * This string specifies the initialization property name of the prefix of the namespace for the
	 * XML Schema Instance (XSI) namespace.
	 */
	public static final String INITPROP_NS_PREFIX_SCHEMA_INSTANCE_ = "namespacePrefix.XMLSchemaInstance";

	/**
	 * This string specifies the initialization property name of the Namespace URI of the namespace for the
	 * Web Services Security elements like <I>SecurityTokenReference</I>, <I>Security</I> ...
	 */
	public static final String INITPROP_URI_WS_SECURITY_ = "namespaceUri.WsSecurity";

	/**
	 * This string specifies the initialization property name of the prefix of the namespace for the
	 * Web Services Security elements like <I>SecurityTokenReference</I>, <I>Security</I> ...
	 */
	public static final String INITPROP_NS_PREFIX_WS_SECURITY_ = "namespacePrefix.WsSecurity";

	/**
	 * This string specifies the initialization property name of the Namespace URI of the namespace for the
	 * Web Services Security Utility elements like <I>X509Token</I> and others.
	 */
	public static final String INITPROP_URI_WS_UTILITY_ = "namespaceUri.WsUtility";

	/**
	 * This string specifies the initialization property name of the prefix of the namespace for the
	 * Web Services Security Utility elements like <I>X509Token</I> and others.
	 */
	public static final String INITPROP_NS_PREFIX_WS_UTILITY_ = "namespacePrefix.WsUtility";

	/**
	 * This string specifies the initialization property name of the Namespace URI of the namespace for the
	 * SOAP elements like <I>Header</I>, <I>Body</I> ...
	 */
	public static final String INITPROP_URI_SOAP_ENV_ = "namespaceUri.SoapEnvelope";

	/**
	 * This string specifies the initialization property name of the prefix of the namespace for the
	 * SOAP elements like <I>Header</I>, <I>Body</I> ...
	 */
	public static final String INITPROP_NS_PREFIX_SOAP_ENV_ = "namespacePrefix.SoapEnvelope";



	/**
	 * This string specifies the key manager property name of the default X.509 trust manager
	 * implementing class used by the <I>KeyProviderImplX509Data</I>.
	 */
	public static final String KEYMANAGERPROP_X509_DEFAULT_TRUSTMANAGER_IMPL_ = "KeyProviderImplX509Data.X509TrustManagerDefaultImplementingClass";





	/**
	 * This is the namespace URI for the <I>xmlns:</I> namespace declarations.
	 */
	public final static String NAMESPACE_URI_NAMESPACES_ = "http://www.w3.org/2000/xmlns/";

	/**
	 * This is the namespace URI of the <I>xml:</I> prefix, as for example in <I>xml:id</I>.
	 */
	public final static String NAMESPACE_URI_XML_ = "http://www.w3.org/XML/1998/namespace";

	/**
	 * This is the namespace URI of the XML Schema instance.
	 */
	public final static String NAMESPACE_URI_SCHEMA_INSTANCE_ = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * This is the namespace URI of the XML Signature element nodes.
	 */
	public final static String NAMESPACE_URI_XMLSIGNATURE_ELEM_ = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * This is the namespace URI of the XML Signature attributes. An XML Signature attribute
	 * should not be prefixed at all so this val is <I>null</I>.
	 */
	public final static String NAMESPACE_URI_XMLSIGNATURE_ATTR_ = null;



	/**
	 * This is the namespace prefix for the XML:namespace namespace.
	 */
	public final static String NAMESPACE_PREFIX_NAMESPACES_ = "xmlns:";

	/**
	 * This is the fixed namespace for the XML Signature attribute nodes. An XML Signature attribute
	 * should not be prefixed at all so this val is the empty String.
	 */
	public final static String NAMESPACE_PREFIX_XMLSIGNATURE_ATTR_ = "";



	/**
	 * This string is the attributes name of the <I>schemaLocation</I> attribute tag in the
	 * <I>XMLSchema-instance</I> namespace.
	 * @see #NAMESPACE_URI_SCHEMA_INSTANCE_
	 */
	public static final String SCHEMA_SCHEMA_LOCATION_ATTR_NAME_ = "schemaLocation"; // do not handle any namespace prefix here!!!



	/**
	 * This constant defines the value of the according attribute <I>Type</I> of a
	 * <I>Reference</I> element.
	 */
	public static final String REFERENCETYPE_ATTR_VALUE_MANIFEST_ = "http://www.w3.org/2000/09/xmldsig#Manifest";

	/**
	 * This constant defines the value of the according attribute <I>Type</I> of a
	 * <I>Reference</I> element.
	 */
	public static final String REFERENCETYPE_ATTR_VALUE_OBJECT_ = "http://www.w3.org/2000/09/xmldsig#Object";

	/**
	 * This constant defines the value of the according attribute <I>Type</I> of a
	 * <I>Reference</I> element.
	 */
	public static final String REFERENCETYPE_ATTR_VALUE_SIGNATUREPROPERTIES_ = "http://www.w3.org/2000/09/xmldsig#SignatureProperties";

	/**
	 * This constant defines the value of the according attribute <I>Type</I> of a
	 * <I>Reference</I> element.
	 */
	public static final String REFERENCETYPE_ATTR_VALUE_SIGNATUREPROPERTY_ = "http://www.w3.org/2000/09/xmldsig#SignatureProperty";




	/**
	 * This constant defines the pattern of an expression to select all nodes of a tree.
	 */
	public static final String XPATHEXPR_ALLNODES_ = "(.//. | .//@* | .//namespace::*)";


	/**
	 * This constant defines the prefix to be used in a dummy pattern of an expression to select
	 * all nodes of a <I>Signature</I> element descending an envelop servicing the <I>here()</I> XPath
	 * extension function.
	 */
	public static final String XPATHEXPR_ENVELOPED_SIG_DUMMY_PREFIX_ = "DSIG_PREFIX";

	/**
	 * This constant defines the pattern of an expression to select all nodes of a <I>Signature</I>
	 * element descending an envelop servicing the <I>here()</I> XPath extension function.
	 * The pattern is
	 * "<I>count(ancestor-or-self::<PREFIX>Signature | here()/ancestor::<PREFIX>Signature[1]) > count(ancestor-or-self::<PREFIX>Signature)</I>".
	 */
	public static final String XPATHEXPR_ENVELOPED_SIG_ = "count(ancestor-or-self::" + XPATHEXPR_ENVELOPED_SIG_DUMMY_PREFIX_ + "Signature | here()/ancestor::" + XPATHEXPR_ENVELOPED_SIG_DUMMY_PREFIX_ +  "Signature[1]) > count(ancestor-or-self::" + XPATHEXPR_ENVELOPED_SIG_DUMMY_PREFIX_ + "Signature)";

	/**
	 * This constant is a dummy value for the ID which would be accepted by an <I>id</I> XPath expression.
	 */
	public static final String XPATHEXPR_ID_DUMMY_VALUE_ = "VALUE";

	/**
	 * This constant defines the pattern of an <I>id</I> XPath expression holding the dummy ID value.
	 */
	public static final String XPATHEXPR_ID_ = "id('" + XPATHEXPR_ID_DUMMY_VALUE_ + "')";





	/**
	 * This constant defines the name of the XPath function <I>here()</I>.
	 */
	public static final String XPATH_EXT_FUNC_NAME_HERE_ = "here()";

	/**
	 * This constant defines the classname of the XPath function <I>here()</I>.
	 */
	public static final String XPATH_EXT_FUNC_CLASSNAME_HERE_ = "iaik-java-extension:here()";

	/**
	 * This constant defines the namespace URI for the XPath extension functions.
	 */
	public static final String XPATH_EXT_FUNC_NAMESPACE_URI_ = "http://www.iaik.at/#iaik-java-extension";

	/**
	 * This constant defines the name of the implementing class of the <I>here()</I>
	 * XPath extension.
	 */
	public static final String XPATH_EXT_FUNC_IMPLEMENTING_CLASS_ = "iaik.ixsil.util.XPathUtilsImpl";

	/**
	 * This constant defines the name of the method of the implementing class of the <I>here()</I>
	 * XPath extension.
	 */
	public static final String XPATH_EXT_FUNC_METHOD_NAME_ = "here";





	/**
	 * This constant defines the XPointer expression selecting the document node.
	 */
	public static final String XPOINTER_DOCUMENT_ = "xpointer(/)";

	/**
	 * This constant defines the start of an XPointer expression selecting an ID.
	 */
	public static final String XPOINTER_ID_START_ = "xpointer(id(";






	// constants for specific element and attribute names

	/**
	 * This string represents the name of the <I>Signature</I> element tag.
	 */
	public static final String SIGNATURE_TAG_ = "Signature";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>Signature</I>.
	 */
	public static final String SIGNATURE_ATTR_ID_ = "Id";



	/**
	 * This string represents the name of the <I>SignedInfo</I> element tag.
	 */
	public static final String SIGNEDINFO_TAG_ = "SignedInfo";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>SignedInfo</I>.
	 */
	public static final String SIGNEDINFO_ATTR_ID_ = "Id";



	/**
	 * This string represents the name of the <I>SignatureValue</I> element tag.
	 */
	public static final String SIGNATUREVALUE_TAG_ = "SignatureValue";



	/**
	 * This string represents the name of the <I>CanonicalizationMethod</I> element tag.
	 */
	public static final String CANONICALIZATIONMETHOD_TAG_ = "CanonicalizationMethod";

	/**
	 * This string represents the name of the <I>Algorithm</I> attribute of a <I>CanonicalizationMethod</I>.
	 */
	public static final String CANONICALIZATIONMETHOD_ATTR_ALGORITHM_ = "Algorithm";



	/**
	 * This string represents the name of the <I>SignatureMethod</I> element tag.
	 */
	public static final String SIGNATUREMETHOD_TAG_ = "SignatureMethod";

	/**
	 * This string represents the name of the <I>Algorithm</I> attribute of a <I>SignatureMethod</I>.
	 */
	public static final String SIGNATUREMETHOD_ATTR_ALGORITHM_ = "Algorithm";



	/**
	 * This string represents the name of the <I>HMACOutputLength</I> element tag.
	 */
	public static final String HMACOUTPUTLENGTH_TAG_ = "HMACOutputLength";



	/**
	 * This string represents the name of the <I>KeyInfo</I> element tag.
	 */
	public static final String KEYINFO_TAG_ = "KeyInfo";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>KeyInfo</I>.
	 */
	public static final String KEYINFO_ATTR_ID_ = "Id";



	/**
	 * This string represents the name of the <I>Object</I> element tag.
	 */
	public static final String OBJECT_TAG_ = "Object";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>Object</I>.
	 */
	public static final String OBJECT_ATTR_ID_ = "Id";

	/**
	 * This string represents the name of the <I>MimeType</I> attribute of a <I>Object</I>.
	 */
	public static final String OBJECT_ATTR_MIMETYPE_ = "MimeType";

	/**
	 * This string represents the name of the <I>Encoding</I> attribute of a <I>Object</I>.
	 */
	public static final String OBJECT_ATTR_ENCODING_ = "Encoding";



	/**
	 * This string represents the name of the <I>Reference</I> element tag.
	 */
	public static final String REFERENCE_TAG_ = "Reference";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>Reference</I>.
	 */
	public static final String REFERENCE_ATTR_ID_ = "Id";

	/**
	 * This string represents the name of the <I>URI</I> attribute of a <I>Reference</I>.
	 */
	public static final String REFERENCE_ATTR_URI_ = "URI";

	/**
	 * This string represents the name of the <I>Type</I> attribute of a <I>Reference</I>.
	 */
	public static final String REFERENCE_ATTR_TYPE_ = "Type";



	/**
	 * This string represents the name of the <I>DigestMethod</I> element tag.
	 */
	public static final String DIGESTMETHOD_TAG_ = "DigestMethod";

	/**
	 * This string represents the name of the <I>Algorithm</I> attribute of a <I>DigestMethod</I>.
	 */
	public static final String DIGESTMETHOD_ATTR_ALGORITHM_ = "Algorithm";



	/**
	 * This string represents the name of the <I>DigestValue</I> element tag.
	 */
	public static final String DIGESTVALUE_TAG_ = "DigestValue";



	/**
	 * This string represents the name of the <I>Transforms</I> element tag.
	 */
	public static final String TRANSFORMS_TAG_ = "Transforms";



	/**
	 * This string represents the name of the <I>Transform</I> element tag.
	 */
	public static final String TRANSFORM_TAG_ = "Transform";

	/**
	 * This string represents the name of the <I>Algorithm</I> attribute of a <I>Transform</I>.
	 */
	public static final String TRANSFORM_ATTR_ALGORITHM_ = "Algorithm";



	/**
	 * This string represents the name of the <I>XPath</I> element tag.
	 * Mostly this element is the child of a <I>Transform</I> element.
	 */
	public static final String XPATH_TAG_ = "XPath";



	/**
	 * This string represents the name of the <I>Manifest</I> element tag.
	 */
	public static final String MANIFEST_TAG_ = "Manifest";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>Manifest</I>.
	 */
	public static final String MANIFEST_ATTR_ID_ = "Id";



	/**
	 * This string represents the name of the <I>SignatureProperty</I> element tag.
	 */
	public static final String SIGNATUREPROPERTY_TAG_ = "SignatureProperty";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>SignatureProperty</I>.
	 */
	public static final String SIGNATUREPROPERTY_ATTR_ID_ = "Id";

	/**
	 * This string represents the name of the <I>Target</I> attribute of a <I>SignatureProperty</I>.
	 */
	public static final String SIGNATUREPROPERTY_ATTR_TARGET_ = "Target";



	/**
	 * This string represents the name of the <I>SignatureProperties</I> element tag.
	 */
	public static final String SIGNATUREPROPERTIES_TAG_ = "SignatureProperties";

	/**
	 * This string represents the name of the <I>Id</I> attribute of a <I>SignatureProperties</I>.
	 */
	public static final String SIGNATUREPROPERTIES_ATTR_ID_ = "Id";



	/**
	 * This string represents the name of the <I>X509Data</I> element tag.
	 */
	public static final String X509DATA_TAG_ = "X509Data";



	/**
	 * This string represents the name of the <I>X509IssuerSerial</I> element tag.
	 */
	public static final String X509ISSUERSERIAL_TAG_ = "X509IssuerSerial";



	/**
	 * This string represents the name of the <I>X509IssuerName</I> element tag.
	 */
	public static final String X509ISSUERNAME_TAG_ = "X509IssuerName";



	/**
	 * This string represents the name of the <I>X509SerialNumber</I> element tag.
	 */
	public static final String X509SERIALNUMBER_TAG_ = "X509SerialNumber";



	/**
	 * This string represents the name of the <I>X509SKI</I> element tag.
	 */
	public static final String X509SKI_TAG_ = "X509SKI";



	/**
	 * This string represents the name of the <I>X509SubjectName</I> element tag.
	 */
	public static final String X509SUBJECTNAME_TAG_ = "X509SubjectName";



	/**
	 * This string represents the name of the <I>X509Certificate</I> element tag.
	 */
	public static final String X509CERTIFICATE_TAG_ = "X509Certificate";



	/**
	 * This string represents the name of the <I>X509CRL</I> element tag.
	 */
	public static final String X509CRL_TAG_ = "X509CRL";








	/**
	 * This string represents the name of the <I>KeyValue</I> element tag.
	 */
	public static final String KEYVALUE_TAG_ = "KeyValue";



	/**
	 * This string represents the name of the <I>DSAKeyValue</I> element tag.
	 */
	public static final String DSA_KEYVALUE_TAG_ = "DSAKeyValue";



	/**
	 * This string represents the name of the <I>RSAKeyValue</I> element tag.
	 */
	public static final String RSA_KEYVALUE_TAG_ = "RSAKeyValue";



	/**
	 * This string represents the name of the <I>Modulus</I> element tag.
	 */
	public static final String MODULUS_TAG_ = "Modulus";



	/**
	 * This string represents the name of the <I>Exponent</I> element tag.
	 */
	public static final String EXPONENT_TAG_ = "Exponent";



	/**
	 * This string represents the name of the <I>P</I> element tag.
	 */
	public static final String P_TAG_ = "P";



	/**
	 * This string represents the name of the <I>Q</I> element tag.
	 */
	public static final String Q_TAG_ = "Q";



	/**
	 * This string represents the name of the <I>G</I> element tag.
	 */
	public static final String G_TAG_ = "G";



	/**
	 * This string represents the name of the <I>Y</I> element tag.
	 */
	public static final String Y_TAG_ = "Y";











	/**
	 * This string represents the name of the <I>Body</I> element tag in the SOAP namespace.
	 */
	public static final String SOAP_BODY_TAG_ = "Body";

	/**
	 * This string represents the name of the <I>Header</I> element tag in the SOAP namespace.
	 */
	public static final String SOAP_HEADER_TAG_ = "Header";








	/**
	 * This string represents the name of the <I>Reference</I> element tag in the Web Services Security
	 * namespace.
	 */
	public static final String WS_REFERENCE_TAG_ = "Reference";

	/**
	 * This string represents the name of the <I>X509Token</I> element tag in the Web Services Security
	 * namespace.
	 */
	public static final String WS_X509TOKEN_TAG_ = "X509Token";



	/**
	 * This string represents the name of the <I>SecurityTokenReference</I> element tag in the Web Services Security
	 * namespace.
	 */
	public static final String WS_SECURITYTOKENREFERENCE_TAG_ = "SecurityTokenReference";

	/**
	 * This string represents the name of the <I>BinarySecurityToken</I> element tag in the Web Services Security
	 * namespace.
	 */
	public static final String WS_BINARYSECURITYTOKEN_TAG_ = "BinarySecurityToken";



	/**
	 * This string represents the name of the <I>Security</I> element tag in the Web Services Security
	 * namespace.
	 */
	public static final String WS_SECURITY_TAG_ = "Security";



	/**
	 * This string represents the name of the <I>EncodingType</I> attribute of an WS-Security<I>BinarySecurityToken</I> element.
	 */
	public static final String WS_SECURITY_BINARYSECURITYTOKEN_ATTR_ENCODINGTYPE_ = "EncodingType";

	/**
	 * This string represents the name of the  <I>ValueType</I> attribute of an WS-Security <I>BinarySecurityToken</I> element.
	 */
	public static final String WS_SECURITY_BINARYSECURITYTOKEN_ATTR_VALUETYPE_ = "ValueType";

	/**
	 * This string represents the name of the  <I>URI</I> attribute of an WS-Security <I>SecurityTokenReference</I> element.
	 */
	public static final String WS_SECURITY_REFERENCE_ATTR_URI_ = "URI";





	/**
	 * This string represents the name of the <I>X509Token</I> element tag in the Web Services Utility
	 * namespace.
	 */
	public static final String WS_UTILITY_X509TOKEN_TAG_ = "X509Token";



	/**
	 * This string represents the name of the <I>Id</I> attribute in the
	 * Web Services Utility namespace.
	 */
	public static final String WS_UTILITY_ATTR_ID_ = "Id";


	/**
	 * This string specifies the initialization property name of the name of the schema file location
	 * of the WS Security Schema.
	 */
	public static final String INITPROP_SCHEMA_WS_SECURITY_ = "schemaLocation.WsSecurity";

	/**
	 * This string specifies the initialization property name of the name of the schema file location
	 * of the WS Utility Schema.
	 */
	public static final String INITPROP_SCHEMA_WS_UTILITY_ = "schemaLocation.WsUtility";

	/**
	 * This string specifies the initialization property name of the name of the schema file location
	 * of the SOAP Message Schema.
	 */
	public static final String INITPROP_SCHEMA_SOAP_ENV_ = "schemaLocation.SoapEnvelope";
}
