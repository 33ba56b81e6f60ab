/*
 * Fetches a WSDL document by URL and gathers it together with every WSDL and XML Schema document
 * it reaches through wsdl:import, wsdl:types and schema include, import and redefine elements.
 * Each fetched document becomes a nested IData module holding its url, its regenerated markup
 * under source, and one child module per reference under keys such as import-wsd, type-xsd,
 * include-xsd, import-xsd and redefine-xsd. The public build entry point drives the private build
 * and buildTypes recursion, which share one HashSet of URLs that keeps a referenced document from
 * being built again while its URL is in the set. getXSDArray then walks that tree into schema
 * sources, dropping SOAP encoding and WSDL schemas and appending built-in copies of them, while
 * makeItSimple flattens the tree and writeToStream dumps it as numbered text.
 */
package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.StringMatcher;
import com.wm.util.URIParser;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Has no instance state: every method is static, and the only state passed between calls is the
 * IData tree, the URL set and the output list each caller supplies.
 */
public class WSDSourcePackager implements WSDLKeys
{
	final static boolean debug = false;

	// >>> names
	private static final Name SCHEMA = Name.create("schema");
	/**
	 * Local names shared by the WSDL namespace and both schema namespaces below.
	 */
	private static final Name IMPORT = Name.create("import");
	private static final Name INCLUDE = Name.create("include");
	private static final Name REDEFINE = Name.create("redefine");
	private static final Name TYPE = Name.create("types");

	// >>> WSDL
	private static final Name WSDL_NAMESPACE = Name.create("http://schemas.xmlsoap.org/wsdl/");
	/**
	 * Root element a top-level document must have; build compares the parsed root name against it
	 * by reference, so a match needs QName.create to yield the same instance for the same
	 * namespace and local name.
	 */
	private static final QName WSDL_DEFINITIONS = QName.create(WSDL_NAMESPACE, Name.create("definitions"));
	private static final QName WSDL_IMPORT = QName.create(WSDL_NAMESPACE, IMPORT);
	private static final QName WSDL_TYPE = QName.create(WSDL_NAMESPACE, TYPE);

	// >>> SCHEMA 1.0
	private static final Name SCHEMA_10_NAMESPACE = Name.create("http://www.w3.org/2001/XMLSchema");
	/**
	 * buildTypes accepts a child of wsdl:types as a schema only if its name is this or SCHEMA_CR.
	 */
	private static final QName SCHEMA_10 = QName.create(SCHEMA_10_NAMESPACE, SCHEMA);
	private static final QName SCHEMA_10_IMPORT = QName.create(SCHEMA_10_NAMESPACE, IMPORT);
	private static final QName SCHEMA_10_INCLUDE = QName.create(SCHEMA_10_NAMESPACE, INCLUDE);
	private static final QName SCHEMA_10_REDEFINE = QName.create(SCHEMA_10_NAMESPACE, REDEFINE);

	// >>> SCHEMA CR
	private static final Name SCHEMA_CR_NAMESPACE = Name.create("http://www.w3.org/2000/10/XMLSchema");
	/**
	 * Same elements in the older 2000/10 namespace; both switches in this class handle them
	 * exactly like the 2001 ones.
	 */
	private static final QName SCHEMA_CR = QName.create(SCHEMA_CR_NAMESPACE, SCHEMA);
	private static final QName SCHEMA_CR_IMPORT = QName.create(SCHEMA_CR_NAMESPACE, IMPORT);
	private static final QName SCHEMA_CR_INCLUDE = QName.create(SCHEMA_CR_NAMESPACE, INCLUDE);
	private static final QName SCHEMA_CR_REDEFINE = QName.create(SCHEMA_CR_NAMESPACE, REDEFINE);

	// >>> Attributes
	private static final Name SCHEMA_LOCATION = Name.create("schemaLocation");
	/**
	 * A wsdl:import names its target in location, schema composition elements in schemaLocation;
	 * build picks between them per element.
	 */
	private static final Name LOCATION = Name.create("location");
	private static final Name XMLNS_PREFIX = Name.create("xmlns");

	// >>> indexes
	private static final int iWSDL_IMPORT = 0;
	/**
	 * Each index equals the position of its QName in COMPOSITION_TYPES, because
	 * computeCompositionType returns the array position and the switches in build and buildTypes
	 * test it against these constants; reordering one without the other sends elements down the
	 * wrong case.
	 */
	private static final int iWSDL_TYPE = 1;

	private static final int iSCHEMA_10_INCLUDE = 2;
	private static final int iSCHEMA_CR_INCLUDE = 3;

	private static final int iSCHEMA_10_IMPORT = 4;
	private static final int iSCHEMA_CR_IMPORT = 5;

	private static final int iSCHEMA_10_REDEFINE = 6;
	private static final int iSCHEMA_CR_REDEFINE = 7;

	// >>> composition types, WSDL, SCHEMA_10, SCHEMA_CR
	private static final QName[] COMPOSITION_TYPES = { 
		WSDL_IMPORT, WSDL_TYPE,
		SCHEMA_10_INCLUDE, SCHEMA_CR_INCLUDE,
		SCHEMA_10_IMPORT, SCHEMA_CR_IMPORT,
		SCHEMA_10_REDEFINE, SCHEMA_CR_REDEFINE
	};

	// >>> String patterns
	private static final StringMatcher SM_RELATIVE_ENCODING = new StringMatcher("*/soap-encoding.xsd",true);
	/**
	 * URLs matching any of these three patterns are never fetched: build records only the url,
	 * lookahead answers -1 and filterAndAddSchemas drops them.
	 */
	private static final StringMatcher SM_SOAP_ENCODING = new StringMatcher("http://schemas.xmlsoap.org/soap/encoding/",true);
	private static final StringMatcher SM_WSDL = new StringMatcher("http://schemas.xmlsoap.org/wsdl/",true);

	/**
	 * Starts the recursion with the given URL as both base and target and isTop set, so the root
	 * must be wsdl:definitions. The three checked exception types pass through unchanged; anything
	 * else, such as a runtime exception from parsing, has its stack trace printed and is rethrown
	 * as a WSDException carrying its toString text.
	 */
	static public final IData build(String url) throws IOException, WMDocumentException, WSDException {
		// Shared by the whole recursion; the starting URL itself is not added, only the URLs it
		// references.
		HashSet urls = new HashSet();
		IData wsd = IDataFactory.create();
		try{
			build(url, url, urls, wsd, true);
		}
		catch (IOException ioe){
			throw ioe;
		}
		catch (WMDocumentException wmde){
			throw wmde;
		}
		catch(WSDException wsde){
			throw wsde;
		}
		catch (Throwable t){
			t.printStackTrace();
			throw new WSDException(t.toString());
		}
		return wsd;

	}

	/**
	 * Turns a tree from build into schema sources. The top-level url and source are skipped
	 * because they hold the WSDL itself; every other entry is handed to recursiveGetXSD, which
	 * emits one XSDSource per module, except import-wsd, which is walked below. The XSDSource[]
	 * built at the end is returned as IData[], which compiles only because XSDSource is an IData
	 * type.
	 */
	static public final IData[] getXSDArray(IData wsd) throws WSDException{
		Vector list = new Vector();
		// URLs already emitted; a module whose url is here is skipped unless duplicates are
		// allowed for it.
		HashSet urls = new HashSet();

		IDataCursor idc = wsd.getCursor();
		String key = null;
		IData value = null;
		IDataCursor tempCursor = null;
		String tempKey = null;
		IData tempValue = null;
		boolean allowDup = false;

		while (idc.next()){
			key = idc.getKey();
			// Redefine is recorded by build but refused here, so a WSDL whose top level holds a
			// redefine-xsd entry yields no sources.
			if (key.equals("redefine-xsd")){
				throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.NOT_SUPPORT_REDEFINE, "");
			}
			else if (key.equals("import-wsd")){
				// beware: value contains an import-xsd contains a source; every import-xsd and
				// type-xsd of it, and of the wsds it imports in turn, is collected
				value = (IData) idc.getValue();
				// Work list of imported WSDL modules, grown while it is walked so that each level
				// of nested import-wsd is reached breadth first without recursion; for a chain A
				// imports B imports C the list becomes [A, B, C]. Only the import-xsd and type-xsd
				// entries of each are collected, never their own url and source, since those are
				// WSDL.
				Vector wsds = new Vector();
				wsds.addElement(value);
				for (int w = 0; w < wsds.size(); w++){
					tempCursor = ((IData) wsds.elementAt(w)).getCursor();
					while (tempCursor.next()){
						tempKey = tempCursor.getKey();
						if (tempKey.equals("import-wsd")){
							wsds.addElement(tempCursor.getValue());
						}
						else if (tempKey.equals("import-xsd") || tempKey.equals("type-xsd")){
							tempValue = (IData) tempCursor.getValue();
							// Schemas inlined in wsdl:types all carry the url of their WSDL, so
							// without allowing duplicates the second schema of one types element
							// would be skipped as already seen.
							if (tempKey.equals("type-xsd")){
								allowDup = true;
							}
							list = recursiveGetXSD(tempValue, list, urls, allowDup);
						}
					}
				}
			}
			else if (!key.equals("url") && !key.equals("source")) {
				// Each remaining key holds a nested module of the top WSDL, such as type-xsd,
				// import-xsd or include-xsd.
				value = (IData) idc.getValue();
				if (key.equals("type-xsd")){
					allowDup = true;
				}
				list = recursiveGetXSD(value, list, urls, allowDup);
			}
		}
		// Filtering runs on the complete list, so the built-in schemas are appended after every
		// fetched one.
		filterAndAddSchemas(list);
		XSDSource[] xsdArray = new XSDSource[list.size()];
		list.copyInto(xsdArray);
		return xsdArray;

	} 

	/**
	 * Edits the list in place: drops entries with no namespace, url or source, and every SOAP
	 * encoding or WSDL schema found by namespace, exact url or url pattern, then appends the
	 * built-in SOAP encoding schema and, when a WSDL-namespace schema was dropped, a built-in WSDL
	 * schema.
	 */
	private static void filterAndAddSchemas(Vector list){
			boolean wsdFound = false;
			// Walks from the end so removeElementAt never shifts an element still to be visited;
			// with three entries, removing index 2 leaves indexes 0 and 1 unchanged for the next
			// steps.
			for (int i = list.size() - 1; i >=0; i--){
				XSDSource xsdS = (XSDSource)list.elementAt(i);
				String namespace = xsdS.getNamespace();
				String url = xsdS.getURL();
				if( (namespace == null) && (url ==null) &&(xsdS.getSource() == null) ){ // no use to caller
					list.removeElementAt(i);
					continue;
				}
				else if (((namespace != null) && ("http://schemas.xmlsoap.org/soap/encoding/".equals(namespace)))
					|| ((url != null) && ("http://schemas.xmlsoap.org/soap/encoding/".equals(url)))){
					list.removeElementAt(i);
					continue;
				}
				else if (((namespace != null) && ("http://schemas.xmlsoap.org/wsdl/".equals(namespace)))
					|| ((url != null) && ("http://schemas.xmlsoap.org/wsdl/".equals(url)))){
					list.removeElementAt(i);
					// Only an exact namespace or url match sets wsdFound; a url caught by the
					// pattern test below removes the entry without requesting the WSDL schema.
					wsdFound = true;
					continue;
				}
				else if ((url!=null) && 
				    (SM_RELATIVE_ENCODING.match(url) || SM_SOAP_ENCODING.match(url) || SM_WSDL.match(url)) ){
					list.removeElementAt(i);
					continue;
				}
			}
			// Always add the built-in encoding schema; we don't assume we have the http access
			XSDSource xsdEncoding = XSDSource.create(
				"<?xml version='1.0'?><!-- XML Schema for SOAP v 1.1 Encoding --><schema xmlns='http://www.w3.org/1999/XMLSchema'        xmlns:tns='http://schemas.xmlsoap.org/soap/encoding/'        targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'> <attribute name='root' use='default' value='0'>    <simpleType base='boolean'>      <pattern value='0|1'/>    </simpleType> </attribute>  <attributeGroup name='commonAttributes'>    <attribute name='id' type='ID'/>    <attribute name='href' type='uriReference'/>    <anyAttribute namespace='##other'/>  </attributeGroup>  <simpleType name='arrayCoordinate' base='string'/>  <attribute name='arrayType' type='string'/>  <attribute name='offset' type='tns:arrayCoordinate'/>  <attributeGroup name='arrayAttributes'>    <attribute ref='tns:arrayType' use='required'/>    <attribute ref='tns:offset'/>  </attributeGroup>  <attribute name='position' type='tns:arrayCoordinate'/>  <attributeGroup name='arrayMemberAttributes'>    <attribute ref='tns:position'/>  </attributeGroup>  <element name='Array' type='tns:Array'/>  <group name='Array'>    <any minOccurs='0' maxOccurs='*'/>  </group>  <complexType name='Array' content='elementOnly'>    <group ref='tns:Array' minOccurs='0' maxOccurs='1'/>    <attributeGroup ref='tns:arrayAttributes'/>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>   <element name='Struct' type='tns:Struct'/>  <group name='Struct'>      <any minOccurs='0' maxOccurs='*'/>  </group>  <complexType name='Struct'>    <group ref='tns:Struct' minOccurs='0' maxOccurs='1'/>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <simpleType name='base64' base='binary'>    <encoding value='base64'/>  </simpleType>  <element name='string' type='tns:string'/>  <complexType name='string' base='string' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='boolean' type='tns:boolean'/>  <complexType name='boolean' base='boolean' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='float' type='tns:float'/>  <complexType name='float' base='float' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='double' type='tns:double'/>  <complexType name='double' base='double' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='decimal' type='tns:decimal'/>  <complexType name='decimal' base='decimal' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='timeDuration' type='tns:timeDuration'/>  <complexType name='timeDuration' base='timeDuration' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='recurringDuration' type='tns:recurringDuration'/>  <complexType name='recurringDuration' base='recurringDuration' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='binary' type='tns:binary'/>  <complexType name='binary' base='binary' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='uriReference' type='tns:uriReference'/>  <complexType name='uriReference' base='uriReference' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ID' type='tns:ID'/>  <complexType name='ID' base='ID' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='IDREF' type='tns:IDREF'/>  <complexType name='IDREF' base='IDREF' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ENTITY' type='tns:ENTITY'/>  <complexType name='ENTITY' base='ENTITY' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NOTATION' type='tns:NOTATION'/>  <complexType name='NOTATION' base='NOTATION' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='QName' type='tns:QName'/>  <complexType name='QName' base='QName' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='language' type='tns:language'/>  <complexType name='language' base='language' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='IDREFS' type='tns:IDREFS'/>  <complexType name='IDREFS' base='IDREFS' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ENTITIES' type='tns:ENTITIES'/>  <complexType name='ENTITIES' base='ENTITIES' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NMTOKEN' type='tns:NMTOKEN'/>  <complexType name='NMTOKEN' base='NMTOKEN' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NMTOKENS' type='tns:NMTOKENS'/>  <complexType name='NMTOKENS' base='NMTOKENS' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='Name' type='tns:Name'/>  <complexType name='Name' base='Name' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NCName' type='tns:NCName'/>  <complexType name='NCName' base='NCName' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='integer' type='tns:integer'/>  <complexType name='integer' base='integer' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='nonPositiveInteger' type='tns:nonPositiveInteger'/>  <complexType name='nonPositiveInteger' base='nonPositiveInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='negativeInteger' type='tns:negativeInteger'/>  <complexType name='negativeInteger' base='negativeInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='long' type='tns:long'/>  <complexType name='long' base='long' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='int' type='tns:int'/>  <complexType name='int' base='int' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='short' type='tns:short'/>  <complexType name='short' base='short' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='byte' type='tns:byte'/>  <complexType name='byte' base='byte' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='nonNegativeInteger' type='tns:nonNegativeInteger'/>  <complexType name='nonNegativeInteger' base='nonNegativeInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedLong' type='tns:unsignedLong'/>  <complexType name='unsignedLong' base='unsignedLong' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedInt' type='tns:unsignedInt'/>  <complexType name='unsignedInt' base='unsignedInt' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedShort' type='tns:unsignedShort'/>  <complexType name='unsignedShort' base='unsignedShort' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedByte' type='tns:unsignedByte'/>  <complexType name='unsignedByte' base='unsignedByte' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='positiveInteger' type='tns:positiveInteger'/>  <complexType name='positiveInteger' base='positiveInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='timeInstant' type='tns:timeInstant'/>  <complexType name='timeInstant' base='timeInstant' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='time' type='tns:time'/>  <complexType name='time' base='time' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='timePeriod' type='tns:timePeriod'/>  <complexType name='timePeriod' base='timePeriod' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='date' type='tns:date'/>  <complexType name='date' base='date' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='month' type='tns:month'/>  <complexType name='month' base='month' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='year' type='tns:year'/>  <complexType name='year' base='year' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='century' type='tns:century'/>  <complexType name='century' base='century' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='recurringDate' type='tns:recurringDate'/>  <complexType name='recurringDate' base='recurringDate' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='recurringDay' type='tns:recurringDay'/>  <complexType name='recurringDay' base='recurringDay' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ur-type'/>  <complexType name='ur-type'/></schema>", 
				XSDSource.TYPE_GIVEN, "http://schemas.xmlsoap.org/soap/encoding/");
			xsdEncoding.setNamespace("http://schemas.xmlsoap.org/soap/encoding/");
			list.addElement(xsdEncoding);

			// The WSDL schema is appended only when a WSDL-namespace schema was requested, so
			// otherwise the list ends with the SOAP encoding schema alone.
			if (wsdFound){
				XSDSource wsdEncoding = XSDSource.create(
					"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><schema xmlns=\"http://www.w3.org/2001/XMLSchema\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"http://schemas.xmlsoap.org/wsdl/\" elementFormDefault=\"qualified\"><complexType mixed = \"true\" name = \"tDocumentation\"><sequence><any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/></sequence></complexType><complexType name = \"tDocumented\"><annotation><documentation>This type is extended by  component types to allow them to be documented </documentation></annotation><sequence><element name = \"documentation\" type = \"wsdl:tDocumentation\" minOccurs=\"0\"/></sequence></complexType><complexType name=\"tExtensibleAttributesDocumented\" abstract=\"true\"><complexContent><extension base = \"wsdl:tDocumented\"><annotation><documentation>This type is extended by  component types to allow attributes from other namespaces to be added.</documentation></annotation><anyAttribute namespace=\"##other\"/></extension></complexContent></complexType><complexType name=\"tExtensibleDocumented\" abstract=\"true\"><complexContent><extension base = \"wsdl:tDocumented\"><annotation><documentation>This type is extended by  component typesto allow attributes from other namespaces to be added.</documentation></annotation><sequence><any namespace=\"##other\" minOccurs = \"0\" maxOccurs = \"unbounded\"/></sequence></extension></complexContent></complexType><element name=\"definitions\" type=\"wsdl:tDefinitions\"><key name=\"message\"><selector xpath=\"wsdl:message\"/><field xpath=\"@name\"/></key><key name=\"portType\"><selector xpath=\"wsdl:portType\"/><field xpath=\"@name\"/></key><key name=\"binding\"><selector xpath=\"wsdl:binding\"/><field xpath=\"@name\"/></key><key name=\"service\"><selector xpath=\"wsdl:service\"/><field xpath=\"@name\"/></key><key name=\"import\"><selector xpath=\"wsdl:import\"/><field xpath=\"@namespace\"/></key><key name=\"port\"><selector xpath=\"wsdl:service/wsdl:port\"/><field xpath=\"@name\"/></key></element><group name = \"anyTopLevelOptionalElement\"><annotation><documentation>Any top level optional element allowed to appear more then once- any child of definitions element except wsdl:types. Any extensibility element is allowed in any place </documentation></annotation><choice><element name = \"import\"   type = \"wsdl:tImport\"/><element name = \"types\"    type = \"wsdl:tTypes\"/><element name = \"message\"  type = \"wsdl:tMessage\"><unique name=\"part\"><selector xpath=\"wsdl:part\"/><field xpath=\"@name\"/></unique></element><element name = \"portType\" type = \"wsdl:tPortType\" /><element name = \"binding\"  type = \"wsdl:tBinding\"/><element name = \"service\"  type = \"wsdl:tService\"/></choice></group><complexType name = \"tDefinitions\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><group ref = \"wsdl:anyTopLevelOptionalElement\"  minOccurs=\"0\"   maxOccurs = \"unbounded\"/></sequence><attribute name=\"targetNamespace\" type=\"anyURI\" use=\"optional\"/><attribute name=\"name\"            type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType><complexType name=\"tImport\"><complexContent><extension base = \"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"namespace\" type=\"anyURI\" use=\"required\"/><attribute name=\"location\" type=\"anyURI\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tTypes\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"/></complexContent></complexType><complexType name=\"tMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name = \"part\" type = \"wsdl:tPart\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tPart\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"element\" type=\"QName\" use=\"optional\"/><attribute name=\"type\" type=\"QName\" use=\"optional\"/></extension></complexContent></complexType><complexType name=\"tPortType\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><sequence><element name = \"operation\" type = \"wsdl:tOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><choice><group ref=\"wsdl:request-response-one-way-operation\"/><group ref=\"wsdl:solicit-response-notification-operation\"/></choice><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"parameterOrder\" type=\"NMTOKENS\" use=\"optional\"/></extension></complexContent></complexType><group name = \"optional-response-fault\"><choice><sequence/><sequence><element name = \"output\" type = \"wsdl:tParam\"/><element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group><group name=\"request-response-one-way-operation\"><sequence><element name = \"input\" type = \"wsdl:tParam\"/><group   ref = \"wsdl:optional-response-fault\"/></sequence></group><group name = \"optional-solicit-fault\"><choice><sequence/><sequence><element name = \"input\" type = \"wsdl:tParam\"/><element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group><group name=\"solicit-response-notification-operation\"><sequence><element name = \"output\" type = \"wsdl:tParam\"/><group   ref = \"wsdl:optional-solicit-fault\"/></sequence></group><complexType name=\"tParam\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"optional\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tFault\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\"  use=\"required\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tBinding\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name=\"operation\" type=\"wsdl:tBindingOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"type\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><complexType name = \"tBindingOperationMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType><complexType name = \"tBindingOperationFault\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tBindingOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name=\"input\"  type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"output\" type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"fault\"  type=\"wsdl:tBindingOperationFault\"   minOccurs=\"0\" maxOccurs = \"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tService\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name = \"port\" type = \"wsdl:tPort\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tPort\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"binding\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><attribute name=\"arrayType\" type=\"string\"/><attribute name=\"required\" type = \"boolean\"/><complexType name=\"tExtensibilityElement\" abstract = \"true\"><sequence/><attribute ref=\"wsdl:required\" use=\"optional\"/></complexType></schema>", 
					XSDSource.TYPE_GIVEN, "http://schemas.xmlsoap.org/wsdl/");
				wsdEncoding.setNamespace("http://schemas.xmlsoap.org/wsdl/");
				list.addElement(wsdEncoding);
			}
	}

	/**
	 * Depth first, emits the module's own source before those of its nested modules, so for a
	 * type-xsd holding an import-xsd the list gains the types schema and then the imported one.
	 * The url-set test decides emission only; nested entries are always visited, and the returned
	 * Vector is the same list passed in.
	 */
	static final Vector recursiveGetXSD(IData child, Vector list, HashSet urls, boolean allowDup) throws WSDException {
		String source = null;
		int type = -1;
		String url = null;
		IDataCursor idc = child.getCursor();
		IDataCursor tempCursor = null;
		String key = null;
		IData value = null;
		boolean localAllowDup = false;
		

		url = IDataUtil.getString(idc, "url");
		// A module build recorded by url alone still reaches XSDSource.create, with a null source;
		// such an entry is dropped later by filterAndAddSchemas through its url.
		if (allowDup || !urls.contains(url)){
			urls.add(url);
			source = IDataUtil.getString(idc, "source");
			list.addElement(XSDSource.create(source, XSDSource.TYPE_GIVEN, url));

		}
		while(idc.next()){
			key = idc.getKey();
			if (key.equals("redefine-xsd")){
				throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.NOT_SUPPORT_REDEFINE, "");
			}
			if (!key.equals("url") && !key.equals("source")) {
				value = (IData) idc.getValue();
				// localAllowDup starts false in each call, so the caller's allowDup does not carry
				// into nested modules; only a type-xsd key turns it on.
				if (key.equals("type-xsd")){
					localAllowDup = true;
				}
				list = recursiveGetXSD(value, list, urls, localAllowDup);
			}
		}
		return list;

	} 

	/**
	 * Flattens the tree into one IData per module in preorder, each holding only that module's
	 * String entries such as url and source; for a WSDL with one imported schema the result is
	 * [{url, source}, {url, source}], parent first.
	 */
	static public final IData[] makeItSimple(IData wsd){
		Vector vec = new Vector();
		makeItSimple(wsd, vec);
		IData[] wsdArray = new IData[vec.size()];
		vec.copyInto(wsdArray);
		return wsdArray;
	}

	static private final void makeItSimple(IData wsd, Vector bag){
		IDataCursor cursor = wsd.getCursor();
		IData description = IDataFactory.create();
		// Added before descending, which puts each module ahead of its nested modules in the bag;
		// String entries met after a nested module still land in this description.
		bag.addElement(description);
		IDataCursor descriptionCursor = description.getCursor();
		while ( cursor.next() ){
			String key = cursor.getKey();
			Object value = cursor.getValue();
			if (value instanceof String){
				descriptionCursor.insertAfter(key, value);
			}
			else if (value instanceof IData){
				makeItSimple((IData)value, bag);
			}
		}
	}

	/**
	 * Writes the tree as UTF-8 text; the writer is flushed but the stream is left open for the
	 * caller.
	 */
	static public final void writeToStream(OutputStream os, IData wsd) throws IOException{
		Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF8"));
		write(writer, wsd, new DeweyNumber());
	} 

	private static final void write(Writer writer, IData wsd, DeweyNumber deweyNumber) throws IOException{
		IDataCursor cursor = wsd.getCursor();
		while ( cursor.next() ){
			String key = cursor.getKey();
			Object value = cursor.getValue();
			writer.write("-----");
			// Each entry gets a separator line of five dashes, the entry's number, then more
			// dashes: the loop starts at id.length()+4 and stops before 75, so an id of length 3
			// gets 68 dashes and the line is 76 characters, unless the id is longer than 71.
			String id = deweyNumber.toString();
			writer.write(id);
			for(int i=id.length() + 5 - 1; i < 75; i++){
				writer.write('-');
			}
			writer.write('\n');
			writer.write(key);
			writer.write('=');
			if (value instanceof String){
				writer.write(value.toString());
				writer.write("\n\n");
			}
			else if (value instanceof IData){
				writer.write("\n\n");
				// The section is raised only around the nested write, so entries of a nested
				// module are numbered one level deeper and the parent's numbering resumes
				// afterwards; increment then advances past the entry just written.
				deweyNumber.incrementSection();
				write(writer, (IData)value, deweyNumber);
				deweyNumber.decrementSection();
			}
			deweyNumber.increment();
		}
		writer.flush();
	}

	/**
	 * Build a WSD tree using the root URL, find all schemas.
	 */
	private static final void build(String base, String url, HashSet urls, IData wsd, boolean isTop) throws 
		IOException, WMDocumentException, WSDException{
		// A null url leaves the given module empty, with no url or source.
		if (url == null) { return; }
		// >>> encoding or WSDL schema: only record the url
		if ( SM_RELATIVE_ENCODING.match(url) || SM_SOAP_ENCODING.match(url) || SM_WSDL.match(url) ){
			// Encoding and WSDL schemas are not fetched; the module keeps only its url, which
			// getXSDArray later turns into an entry that the filter replaces with the built-in
			// copy.
			IDataCursor cursor = wsd.getCursor();
			cursor.insertAfter("url", url);
			cursor.destroy();

			return;
		}

		InputStream is = null;
		is = Document.getHostServices().getInputStream(url);

		// >>> parse the wsdl
		Document doc;
		ElementNode rootNode;
		try {
			doc = new Document(is, url, null, true, true);
			doc.completeLoad();
			rootNode = (ElementNode)doc.getFirstElement();
		}catch(FileNotFoundException e){
			// The stream is closed before each failure is rethrown; a missing file is reported as
			// FILE_NOT_FOUND with the url.
			is.close();
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.FILE_NOT_FOUND, "", url);
		}
		catch(WMDocumentException wmde){
			is.close();
			throw wmde;
		}

		// >>> simple case, source is not valid WSDL
		if (rootNode == null){
			is.close();
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.UNABLE_TO_PARSE, "", url);
		}
		QName rootName = QName.create(rootNode.getNamespaceUri(), rootNode.getLocalNameWm());
		// Only the starting document and WSDL imports must be wsdl:definitions; documents reached
		// through schema references may have any root, and the child loop below handles a schema
		// root's include, import and redefine children the same way.
		if (isTop && (rootName != WSDL_DEFINITIONS)){
			is.close();
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.NOT_A_VALID_WSD, "", url);
		}
		Hashtable nsdeclHT = new Hashtable();
		// Prefixed declarations on the definitions root are kept by prefix so buildTypes can copy
		// them onto inline schemas that use them without declaring them; for a non-top document
		// the table starts empty, and a later put with the same prefix replaces the earlier one.
		if (isTop){
			// Retrieve any original namespace declarations...
			// only care about non-null ones, and only add them 
			// if we are in fact the top schema
			NamespaceDecl decl = rootNode.getNextNamespaceDecl(null);
			while (decl != null) {
				if (decl.getPrefixWm() != null) {
					nsdeclHT.put(decl.getPrefixWm(), decl);
				}
				decl = rootNode.getNextNamespaceDecl(decl);
			}
		}
			
		// chase down all child nodes; pick out only those of interest, and catalog them
		Node node = rootNode;
		boolean duplicatesAllowed = true;
		Name location = null;
		try{
			StringBuffer sb = new StringBuffer();
			// The module's source is the whole document as regenerated by the parser, stored
			// before any child module so url and source come first in the module.
			doc.appendGeneratedMarkup(sb);
			IDataCursor cursor = wsd.getCursor();
			cursor.insertAfter("url", url);
			String wsdlString = sb.toString();
			cursor.insertAfter("source", wsdlString);

			for(node = node.getFirstChildWm(); node!=null; node = node.getNextSiblingWm()){
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					ElementNode elementNode = (ElementNode) node;
					QName anotherName = QName.create(elementNode.getNamespaceUri(), 
						elementNode.getLocalNameWm());
					String nextKey = null;
					int compositionType = computeCompositionType(anotherName);
					boolean wsdButXsd = false;

					// a wsdl:import may point to a schema; look at its root to tell
					if (compositionType == iWSDL_IMPORT){ 
						// A wsdl:import may name a WSDL or a schema. lookahead fetches the target
						// and pairs its root namespace with the local name import, so a WSDL root
						// gives iWSDL_IMPORT, a 2001 or 2000/10 schema root gives the matching
						// schema import index, and anything else gives -1, which no case handles,
						// so the element is skipped.
						String tempLocation = elementNode.getAttributeValue(null, LOCATION);
						String tempNextURL = URIParser.abs2(base, tempLocation);
						compositionType = lookahead(tempNextURL);
						if (compositionType != iWSDL_IMPORT){
							wsdButXsd = true;
						}
					}
					// wsd:types is in the import list to get correct sequence in wsd
					switch(compositionType){
						// Every case that sets nextKey also sets location, which is read below;
						// duplicatesAllowed is cleared only for imports, so includes and redefines
						// are built again wherever they are referenced.
						case iWSDL_IMPORT:
							nextKey = "import-wsd";
							location = LOCATION;
							duplicatesAllowed = false;
							break;
						case iWSDL_TYPE:
							// Inline schemas are appended to this module as type-xsd entries at
							// the point where wsdl:types appears among the imports.
							buildTypes(base, elementNode, urls, wsd, nsdeclHT);
							break;
						case iSCHEMA_10_INCLUDE:
						case iSCHEMA_CR_INCLUDE:
							nextKey = "include-xsd";
							location = SCHEMA_LOCATION;
							break;
						case iSCHEMA_10_IMPORT:
						case iSCHEMA_CR_IMPORT:
							nextKey = "import-xsd";
							duplicatesAllowed = false;
							if (wsdButXsd){
								// A wsdl:import that turned out to name a schema keeps its WSDL
								// location attribute, since the element is still wsdl:import.
								location = LOCATION;
							}
							else{
								location = SCHEMA_LOCATION;
							}
							break;
						case iSCHEMA_10_REDEFINE:
						case iSCHEMA_CR_REDEFINE:
							nextKey = "redefine-xsd";
							location = SCHEMA_LOCATION;
							break;
					}
					if (nextKey != null){
						String nextURL = elementNode.getAttributeValue(null, location);
						nextURL = URIParser.abs2(base, nextURL);
						if (!urls.contains(nextURL)) {
							// Adding to array of known urls before the recursion, so a document
							// reached again through its own includes or imports is not built again;
							// an include is forgotten once built, so another schema may include it too
							urls.add(nextURL);
							IData nextModule = IDataFactory.create();
							cursor.insertAfter(nextKey, nextModule);

							boolean isNextTop = false;
							// Comparing by reference holds here because nextKey is only ever
							// assigned string literals, which Java interns; a WSDL import is
							// parsed as a top document, so its root must again be wsdl:definitions
							// and its root namespace declarations are collected.
							if (nextKey == "import-wsd"){
								isNextTop = true;
							}
							// The target becomes its own base, so relative locations inside it
							// resolve against it and not against the starting URL.
							build(nextURL, nextURL, urls, nextModule, isNextTop);
							if (duplicatesAllowed) {
								urls.remove(nextURL);
							}
						}
					}
					// Reset for each element so an import's false value never carries into a later
					// include.
					duplicatesAllowed = true;
				}
			}
		}
		catch (WMDocumentException wde) {
			is.close();
			throw wde;
		}
	}

	/**
	 * Returns the position of the name in COMPOSITION_TYPES, matched by reference, or -1 for any
	 * other element such as wsdl:message or a schema element declaration.
	 */
	private static int computeCompositionType(QName compositionType){
		for (int i=0; i<COMPOSITION_TYPES.length; i++){
			if (COMPOSITION_TYPES[i] == compositionType) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Parses the target only to learn the namespace of its root element; the root's local name is
	 * ignored and replaced by import, which maps a WSDL root to iWSDL_IMPORT and a schema root to
	 * a schema import index. Encoding and WSDL schema URLs and null give -1 without fetching.
	 */
	private static int lookahead(String url) throws IOException, WMDocumentException, WSDException{
		if (url == null) { return -1; }
		if ( SM_RELATIVE_ENCODING.match(url) || SM_SOAP_ENCODING.match(url) || SM_WSDL.match(url) ){
			return -1;
		}

		InputStream is = Document.getHostServices().getInputStream(url);
		try {
			Document doc = new Document(is, url, null, true, true);
			doc.completeLoad();
			ElementNode rootNode = (ElementNode)doc.getFirstElement();
			// An empty document cannot be classified and is reported as UNABLE_TO_PARSE, the
			// stream being closed by the catch below.
			if (rootNode == null){
				throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.UNABLE_TO_PARSE, "", url);
			}
			QName rootName = QName.create(rootNode.getNamespaceUri(), IMPORT);
			return computeCompositionType(rootName);
		} catch (WMDocumentException de){
			is.close();
			throw de;
		} catch(WSDException wsde){
			is.close();
			throw wsde;
		} catch(IOException ioe){
			is.close();
			throw ioe;
		}
	}

	/**
	 * Writes one type-xsd module per schema child of wsdl:types into the given module, each with
	 * the WSDL's own url, then builds the documents that schema includes, imports or redefines as
	 * children of that type-xsd. Declarations on wsdl:types are added to nsdecls, the caller's
	 * table, replacing root ones with the same prefix.
	 */
	private static final void buildTypes(String base, ElementNode typesNode, HashSet urls, 
		IData wsd, Hashtable nsdecls) throws IOException, WMDocumentException, WSDException {
		IDataCursor wsdCursor = wsd.getCursor();
		// Moving to the end makes insertAfter append each type-xsd after the entries already in
		// the module.
		wsdCursor.last();
		Name location = null;
		NamespaceDecl decl = typesNode.getNextNamespaceDecl(null);
		while (decl != null) {
			if (decl.getPrefixWm() != null) {
				nsdecls.put(decl.getPrefixWm(), decl);
			}
			decl = typesNode.getNextNamespaceDecl(decl);
		}
		for(Node tNode = typesNode.getFirstChildWm(); tNode!=null; tNode = tNode.getNextSiblingWm()){
			if (tNode.getNodeType() != Node.ELEMENT_NODE){ continue; }
			ElementNode childNode = (ElementNode)tNode;
			QName childName = QName.create(childNode.getNamespaceUri(), childNode.getLocalNameWm());
			if ( (childName == SCHEMA_CR) || (childName == SCHEMA_10) ) {
				IData typeXSD = IDataFactory.create();
				wsdCursor.insertAfter("type-xsd", typeXSD);
				IDataCursor cursor = typeXSD.getCursor();
				
			// >>> SourceDefinition
				StringBuffer sb = new StringBuffer();
				childNode.appendGeneratedMarkup(sb);

				// restore missed nsdecls
				if ((nsdecls !=null) && (nsdecls.size() > 0)){
					// The clone loses every prefix the schema element declares itself, so only
					// inherited declarations are added and none is declared twice; with inherited
					// prefixes tns and xsd and xsd also on the schema, only tns is added.
					Hashtable declClone = (Hashtable)nsdecls.clone();
					decl = childNode.getNextNamespaceDecl(null);
					while (decl != null) {
						if (decl.getPrefixWm() != null) {
							declClone.remove(decl.getPrefixWm());
						}
						decl = childNode.getNextNamespaceDecl(decl);
					}
					Enumeration nsPrfxs=declClone.keys();
					StringBuffer nsDeclSB = new StringBuffer();
					nsDeclSB.append(" ");
					while ( nsPrfxs.hasMoreElements() ){
						Object key = nsPrfxs.nextElement();
						decl = (NamespaceDecl)declClone.get(key);
						decl.appendNSDecls(nsDeclSB);
						nsDeclSB.append(" ");
					}

					String markup = sb.toString();
					// The declarations go right after the first occurrence of schema in the
					// markup; for markup starting <xsd:schema targetNamespace=..., indexOf gives
					// 5, the offset becomes 11 and the text lands just after xsd:schema.
					int offset = markup.indexOf("schema");
					if (offset > -1 ) { offset += 6; } // move past 'schema'
					sb.insert(offset, nsDeclSB.toString());
				}

				// url is the WSDL's base, not a schema location, which is why getXSDArray allows
				// duplicate urls for type-xsd entries.
				cursor.insertAfter("url", base);
				cursor.insertAfter("source", sb.toString());


				for(Node node = childNode.getFirstChildWm(); node!=null; node = node.getNextSiblingWm()){
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						ElementNode elementNode = (ElementNode) node;
						QName anotherName = QName.create(elementNode.getNamespaceUri(), 
							elementNode.getLocalNameWm());
						String nextKey = null;
						int compositionType = computeCompositionType(anotherName);

						// get location for all type of schema import
						switch(compositionType){
							case iSCHEMA_10_INCLUDE:
							case iSCHEMA_CR_INCLUDE:
								nextKey = "include-xsd";
								location = SCHEMA_LOCATION;
								break;
							case iSCHEMA_10_IMPORT:
							case iSCHEMA_CR_IMPORT:
								nextKey = "import-xsd";
								location = SCHEMA_LOCATION;
								break;
							case iSCHEMA_10_REDEFINE:
							case iSCHEMA_CR_REDEFINE:
								nextKey = "redefine-xsd";
								location = SCHEMA_LOCATION;
								break;
						}							
						if (nextKey != null){
							String nextURL = elementNode.getAttributeValue(null, location);
							nextURL = URIParser.abs2(base, nextURL);
							// Unlike in build, references reached from an inline schema stay in
							// urls after they are built, and a null location is skipped before the
							// set is consulted; nested documents are built as non-top, so their
							// root need not be wsdl:definitions.
							if ( (nextURL != null) && !urls.contains(nextURL)) {
								urls.add(nextURL);
								IData nextModule = IDataFactory.create();
								cursor.insertAfter(nextKey, nextModule);
								build(nextURL, nextURL, urls, nextModule, false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs build on the URL in args[0], prints the module tree to standard output, then runs
	 * makeItSimple and getXSDArray on the same tree; any exception, including a missing argument,
	 * is printed.
	 */
	public static void main(String[] args) {
		try {
			IData wsd = WSDSourcePackager.build(args[0]);
			WSDSourcePackager.writeToStream(System.out, wsd);
			WSDSourcePackager.makeItSimple(wsd);
			WSDSourcePackager.getXSDArray(wsd);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
