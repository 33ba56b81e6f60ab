/*
 * Collects the text of an XML Schema and of every schema it reaches through include and import
 * children, and returns them as one array. build seeds buildRecursively with an empty list and an
 * empty set of fetched URLs, and every recursive call shares both. Each call fetches one document,
 * appends its markup as an entry, and then recurses into the root's include and import children,
 * so parents come before the documents they pull in. Imports of the SOAP 1.1 encoding or WSDL 1.1
 * namespaces are never fetched; they get built-in schema text instead. After the walk,
 * filterSources drops empty entries and moves SOAP encoding and WSDL entries to one built-in copy
 * each at the end.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDExceptionBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedException;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.StringMatcher;
import com.wm.util.URIParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * All methods are static and every field is a final constant, so the state for one build is only
 * the Vector and URL set that build creates and passes down the recursion.
 */
public class XSDSourceBuilder
{
	private static final boolean debug = false;

    // Schema object
	private static final QName SCHEMA_08_2000		= QName.create("http://www.w3.org/2000/08/XMLSchema","schema");
	/**
	 * Root element names accepted as a schema, one for each schema namespace version, including
	 * the unnumbered constant just above. isSchema compares a document's root against all four, so
	 * a root named schema in any other namespace is rejected.
	 */
	private static final QName SCHEMA_10_2000		= QName.create("http://www.w3.org/2000/10/XMLSchema","schema");
	/**
	 * The 2001 namespace is also the one the built-in WSDL text declares as its default.
	 */
	private static final QName SCHEMA_2001		= QName.create("http://www.w3.org/2001/XMLSchema","schema");
    /**
     * The 1999 variant has no suffix. The built-in SOAP encoding text declares this same namespace
     * as its default.
     */
    private static final QName SCHEMA			= QName.create("http://www.w3.org/1999/XMLSchema","schema");

	// include
	private static final QName INCLUDE_08_2000	= QName.create("http://www.w3.org/2000/08/XMLSchema","include");
	/**
	 * include names in the same four namespaces. A match sends schemaLocation down the recursion
	 * with no namespace and TYPE_INCLUDE.
	 */
	private static final QName INCLUDE_10_2000	= QName.create("http://www.w3.org/2000/10/XMLSchema","include");
	/**
	 * Checked together with the other include constants by isInclude; the order of the checks does
	 * not change the result.
	 */
	private static final QName INCLUDE_2001	= QName.create("http://www.w3.org/2001/XMLSchema","include");
	/**
	 * 1999 include, unsuffixed like SCHEMA.
	 */
	private static final QName INCLUDE	= QName.create("http://www.w3.org/1999/XMLSchema","include");

	// import
	private static final QName IMPORT_08_2000	= QName.create("http://www.w3.org/2000/08/XMLSchema","import");
	/**
	 * import names in the same four namespaces. A match passes the import's namespace attribute
	 * down, which is what lets the SOAP and WSDL shortcuts in buildRecursively apply.
	 */
	private static final QName IMPORT_10_2000	= QName.create("http://www.w3.org/2000/10/XMLSchema","import");
    /**
     * Checked first by isImport; any one match is enough.
     */
    private static final QName IMPORT_2001 = QName.create("http://www.w3.org/2001/XMLSchema","import");
	/**
	 * 1999 import, unsuffixed like SCHEMA and INCLUDE.
	 */
	private static final QName IMPORT			= QName.create("http://www.w3.org/1999/XMLSchema","import");

	// Attribute Names
	private static final Name NAMESPACE		= Name.create("namespace");
	/**
	 * Also read unqualified, on both include and import elements, and then passed through
	 * URIParser.abs2 with the current document's URL.
	 */
	private static final Name SCHEMALOCATION	= Name.create("schemaLocation");

	/**
	 * WSDL 1.1 namespace. An import of it gets built-in text instead of a fetch, and filterSources
	 * replaces any entry reporting it with one built-in copy.
	 */
	private static final String WSDL_11_SCHEMA	= "http://schemas.xmlsoap.org/wsdl/";

	/**
	 * Local name shared by both redefine QNames below.
	 */
	private static final String REDEFINE = "redefine";

	/**
	 * Unlike include and import, redefine is matched in only two namespaces, 2000/10 and 2001. A
	 * redefine child in the 1999 or 2000/08 namespace fails isRedefine, isInclude and isImport
	 * alike, so it is neither rejected nor followed.
	 */
	private static final QName SCHEMA_CR_REDEFINE	= QName.create("http://www.w3.org/2000/10/XMLSchema",REDEFINE);
	/**
	 * The 2001 redefine name. Both redefine constants lead to the same FUTURE_SUPPORT_REDEFINE
	 * failure.
	 */
	private static final QName SCHEMA_10_REDEFINE	= QName.create("http://www.w3.org/2001/XMLSchema",REDEFINE);

   /**
    * Recursively builds a list of all the schemas necessary for the given schema.  Will
    * return an array of XSDSource objects, which represent the given schema as well as
    * any schemas inlined using include or import.
    *
    * @param String - url to the seed schema.
    * @return XSDSource[] - array of all the schemas necessary to completely describe the seed schema.
    * @throws IOException - unable to open a given url for reading.
    * @throws WMDocumentException - given Document contains some errors in its contents.
    */
	public static final IData[] build(String url) throws IOException, com.wm.lang.xml.WMDocumentException,Exception 
	{
		// Filled in depth-first pre-order. For example, with a seed A that includes B and then
		// imports C, where B includes D, the list becomes A, B, D, C.
		Vector list		= new Vector();
		// URLs already fetched during this build. Sharing it across the recursion means a document
		// reached twice, including through a cycle such as A including B including A, is fetched
		// and listed once.
		HashSet urls	= new HashSet();

		// The seed has no namespace, so neither special-namespace shortcut applies to it. It is
		// always fetched and must have a schema root. With a null seed URL nothing is added, and
		// an empty array comes back.
		buildRecursively(null,url,XSDSource.TYPE_GIVEN,list,urls);
		// Runs only after the whole walk, so the built-in replacements land after every fetched
		// schema, and the entries added by the shortcuts for imports are already in the list to be
		// removed.
		filterSources(list);
        // The array is typed XSDSource[] while the method returns IData[]. This compiles only
        // because XSDSource is an IData.
        XSDSource[] ret = new XSDSource[list.size()];
        // copyInto keeps the list order, so the array keeps the pre-order of the walk followed by
        // any replacements.
        list.copyInto(ret);
        return ret;
	}

	/**
     * Removes empty sources as well as SOAP 1.1 encoding and WSDL 1.1 schemas from the list,
     * and appends the built-in SOAP encoding and WSDL schemas in place of any that were removed.
    **/
	private static void filterSources(Vector list)
	{
		// Record whether any WSDL or SOAP encoding entry was removed. Each replacement is appended
		// at most once, however many entries were removed; for example, three removed SOAP
		// encoding entries still lead to a single appended copy.
		boolean wsdFound = false;
        boolean soapFound = false;
		// Walks from the end, so removeElementAt only shifts entries already visited. A forward
		// loop over the same index would skip the entry right after each removal.
		for (int i=list.size()-1;i>=0;i--)
		{
			// The cast relies on every element being an XSDSource, which holds for lists filled by
			// buildRecursively and build.
			XSDSource xsdS = (XSDSource)list.elementAt(i);
			// Namespace and URL are read once per entry. The checks below use them in a fixed
			// order: empty, SOAP namespace, WSDL namespace, then URL pattern.
			String namespace = xsdS.getNamespace();
			String url = xsdS.getURL();
			// An entry with no namespace, no URL and no source text has nothing to offer. It is
			// dropped without setting either flag, so it never causes a replacement.
			if (namespace == null && url == null && xsdS.getSource() == null)
			{
				list.removeElementAt(i);
			}
			else if ("http://schemas.xmlsoap.org/soap/encoding/".equals(namespace))
			{
				// Matches any entry reporting the SOAP 1.1 encoding namespace, whether fetched or
				// added by the shortcut for an import. It is removed here, and one fresh copy is
				// appended after the loop.
				list.removeElementAt(i);
                soapFound = true;
			}
			else if (WSDL_11_SCHEMA.equals(namespace))
			{
				// Same treatment for entries reporting the WSDL 1.1 namespace.
				list.removeElementAt(i);
				wsdFound = true;
			}
			// SOAP encoding schemas are also recognized by their file name
			else if (url != null)
			{
				StringMatcher sm = new StringMatcher("*/soap-encoding.xsd",true);
				// A match removes the fetched entry and sets the same flag as a namespace match.
				// The downloaded content is therefore replaced by the built-in text.
				if (sm.match(url))
				{
					list.removeElementAt(i);
					soapFound = true;
				}
			}
		}

		// Appended only after the loop, so the new entry is never revisited and removed by its own
		// namespace check. It goes to the end of the list, ahead of the WSDL copy when both flags
		// are set.
		if (soapFound)
		{
			// Built-in SOAP 1.1 encoding schema text in the 1999 schema namespace. It declares
			// Array and Struct, the shared id and href attribute group, and a text-only wrapper
			// type for each listed simple type. It is created as TYPE_GIVEN whatever type the
			// removed entries had, using the three-argument form of create.
			XSDSource xsd = XSDSource.create(
				"<?xml version='1.0'?><!-- XML Schema for SOAP v 1.1 Encoding --><schema xmlns='http://www.w3.org/1999/XMLSchema'"+
				"        xmlns:tns='http://schemas.xmlsoap.org/soap/encoding/'"+
				"        targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'> <attribute name='root' use='default' value='0'>"+
				"    <simpleType base='boolean'>"+
				"      <pattern value='0|1'/>"+
				"    </simpleType>"+
				" </attribute>"+
				""+
				"  <attributeGroup name='commonAttributes'>"+
				"    <attribute name='id' type='ID'/>"+
				"    <attribute name='href' type='uriReference'/>"+
				"    <anyAttribute namespace='##other'/>"+
				"  </attributeGroup>"+
				""+
				"  <simpleType name='arrayCoordinate' base='string'/>"+
				""+
				"  <attribute name='arrayType' type='string'/>"+
				"  <attribute name='offset' type='tns:arrayCoordinate'/>"+
				"  <attributeGroup name='arrayAttributes'>"+
				"    <attribute ref='tns:arrayType' use='required'/>"+
				"    <attribute ref='tns:offset'/>"+
				"  </attributeGroup>"+
				""+
				"  <attribute name='position' type='tns:arrayCoordinate'/>"+
				"  <attributeGroup name='arrayMemberAttributes'>"+
				"    <attribute ref='tns:position'/>"+
				"  </attributeGroup>"+
				""+
				"  <element name='Array' type='tns:Array'/>"+
				"  <group name='Array'>"+
				"    <any minOccurs='0' maxOccurs='*'/>"+
				"  </group>"+
				"  <complexType name='Array' content='elementOnly'>"+
				"    <group ref='tns:Array' minOccurs='0' maxOccurs='1'/>"+
				"    <attributeGroup ref='tns:arrayAttributes'/>"+
				"    <attributeGroup ref='tns:commonAttributes'/>"+
				"  </complexType>"+
				" "+
				"  <element name='Struct' type='tns:Struct'/>"+
				"  <group name='Struct'>"+
                "      <any minOccurs='0' maxOccurs='*'/>"+
                "  </group>"+
                "  <complexType name='Struct'>"+
                "    <group ref='tns:Struct' minOccurs='0' maxOccurs='1'/>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <simpleType name='base64' base='binary'>"+
                "    <encoding value='base64'/>"+
                "  </simpleType>"+
                ""+
                ""+
                "  <element name='string' type='tns:string'/>"+
                "  <complexType name='string' base='string' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='boolean' type='tns:boolean'/>"+
                "  <complexType name='boolean' base='boolean' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='float' type='tns:float'/>"+
                "  <complexType name='float' base='float' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='double' type='tns:double'/>"+
                "  <complexType name='double' base='double' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='decimal' type='tns:decimal'/>"+
                "  <complexType name='decimal' base='decimal' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='timeDuration' type='tns:timeDuration'/>"+
                "  <complexType name='timeDuration' base='timeDuration' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='recurringDuration' type='tns:recurringDuration'/>"+
                "  <complexType name='recurringDuration' base='recurringDuration' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='binary' type='tns:binary'/>"+
                "  <complexType name='binary' base='binary' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='uriReference' type='tns:uriReference'/>"+
                "  <complexType name='uriReference' base='uriReference' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='ID' type='tns:ID'/>"+
                "  <complexType name='ID' base='ID' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='IDREF' type='tns:IDREF'/>"+
                "  <complexType name='IDREF' base='IDREF' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='ENTITY' type='tns:ENTITY'/>"+
                "  <complexType name='ENTITY' base='ENTITY' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='NOTATION' type='tns:NOTATION'/>"+
                "  <complexType name='NOTATION' base='NOTATION' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='QName' type='tns:QName'/>"+
                "  <complexType name='QName' base='QName' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='language' type='tns:language'/>"+
                "  <complexType name='language' base='language' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='IDREFS' type='tns:IDREFS'/>"+
                "  <complexType name='IDREFS' base='IDREFS' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='ENTITIES' type='tns:ENTITIES'/>"+
                "  <complexType name='ENTITIES' base='ENTITIES' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='NMTOKEN' type='tns:NMTOKEN'/>"+
                "  <complexType name='NMTOKEN' base='NMTOKEN' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='NMTOKENS' type='tns:NMTOKENS'/>"+
                "  <complexType name='NMTOKENS' base='NMTOKENS' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='Name' type='tns:Name'/>"+
                "  <complexType name='Name' base='Name' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='NCName' type='tns:NCName'/>"+
                "  <complexType name='NCName' base='NCName' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='integer' type='tns:integer'/>"+
                "  <complexType name='integer' base='integer' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='nonPositiveInteger' type='tns:nonPositiveInteger'/>"+
                "  <complexType name='nonPositiveInteger' base='nonPositiveInteger' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='negativeInteger' type='tns:negativeInteger'/>"+
                "  <complexType name='negativeInteger' base='negativeInteger' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='long' type='tns:long'/>"+
                "  <complexType name='long' base='long' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='int' type='tns:int'/>"+
                "  <complexType name='int' base='int' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='short' type='tns:short'/>"+
                "  <complexType name='short' base='short' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='byte' type='tns:byte'/>"+
                "  <complexType name='byte' base='byte' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='nonNegativeInteger' type='tns:nonNegativeInteger'/>"+
                "  <complexType name='nonNegativeInteger' base='nonNegativeInteger' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='unsignedLong' type='tns:unsignedLong'/>"+
                "  <complexType name='unsignedLong' base='unsignedLong' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='unsignedInt' type='tns:unsignedInt'/>"+
                "  <complexType name='unsignedInt' base='unsignedInt' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='unsignedShort' type='tns:unsignedShort'/>"+
                "  <complexType name='unsignedShort' base='unsignedShort' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='unsignedByte' type='tns:unsignedByte'/>"+
                "  <complexType name='unsignedByte' base='unsignedByte' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='positiveInteger' type='tns:positiveInteger'/>"+
                "  <complexType name='positiveInteger' base='positiveInteger' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='timeInstant' type='tns:timeInstant'/>"+
                "  <complexType name='timeInstant' base='timeInstant' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='time' type='tns:time'/>"+
                "  <complexType name='time' base='time' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='timePeriod' type='tns:timePeriod'/>"+
                "  <complexType name='timePeriod' base='timePeriod' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='date' type='tns:date'/>"+
                "  <complexType name='date' base='date' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='month' type='tns:month'/>"+
                "  <complexType name='month' base='month' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='year' type='tns:year'/>"+
                "  <complexType name='year' base='year' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='century' type='tns:century'/>"+
                "  <complexType name='century' base='century' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='recurringDate' type='tns:recurringDate'/>"+
                "  <complexType name='recurringDate' base='recurringDate' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='recurringDay' type='tns:recurringDay'/>"+
                "  <complexType name='recurringDay' base='recurringDay' content='textOnly'>"+
                "    <attributeGroup ref='tns:commonAttributes'/>"+
                "  </complexType>"+
                ""+
                "  <element name='ur-type'/>"+
                "  <complexType name='ur-type'/></schema>",XSDSource.TYPE_GIVEN,"http://schemas.xmlsoap.org/soap/encoding/");

			// The namespace is set explicitly on the new entry, so it reports the SOAP encoding
			// namespace to later readers of the list.
			xsd.setNamespace("http://schemas.xmlsoap.org/soap/encoding/");
			// Appending, not inserting, keeps every fetched schema ahead of this entry.
			list.addElement(xsd);
		}

        // Handled after the SOAP block, so when both flags are set the WSDL copy is the last
        // entry.
        if (wsdFound)
		{
			// Built-in WSDL 1.1 schema text in the 2001 schema namespace with qualified elements.
			// It defines the definitions element with its keys and the message, portType, binding,
			// service and port types. Like the SOAP copy, it is created as TYPE_GIVEN.
			XSDSource xsd = XSDSource.create(
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><schema xmlns=\"http://www.w3.org/2001/XMLSchema\""+
			" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""+
			" targetNamespace=\"http://schemas.xmlsoap.org/wsdl/\""+
			" elementFormDefault=\"qualified\">"+
			"<complexType mixed = \"true\" name = \"tDocumentation\"><sequence><any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/></sequence></complexType>"+
			"<complexType name = \"tDocumented\"><annotation><documentation>This type is extended by "+
			" component types to allow them to be documented </documentation></annotation><sequence><element name = \"documentation\" type = \"wsdl:tDocumentation\" minOccurs=\"0\"/>"+
			"</sequence></complexType>"+
			""+
			"<complexType name=\"tExtensibleAttributesDocumented\" abstract=\"true\">"+
			"<complexContent><extension base = \"wsdl:tDocumented\"><annotation><documentation>This type is extended"+
			" by  component types to allow attributes from other namespaces to be added.</documentation></annotation>"+
			""+
			"<anyAttribute namespace=\"##other\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tExtensibleDocumented\" abstract=\"true\"><complexContent><extension base = \"wsdl:tDocumented\">"+
			"<annotation><documentation>This type is extended by  component typesto allow attributes from other namespaces to be added."+
			"</documentation></annotation><sequence><any namespace=\"##other\" minOccurs = \"0\" maxOccurs = \"unbounded\"/></sequence>"+
			"</extension></complexContent></complexType>"+
			""+
			"<element name=\"definitions\" type=\"wsdl:tDefinitions\"><key name=\"message\">"+
			"<selector xpath=\"wsdl:message\"/><field xpath=\"@name\"/></key>"+
			"<key name=\"portType\"><selector xpath=\"wsdl:portType\"/><field xpath=\"@name\"/>"+
			"</key><key name=\"binding\"><selector xpath=\"wsdl:binding\"/>"+
			"<field xpath=\"@name\"/></key><key name=\"service\"><selector xpath=\"wsdl:service\"/>"+
			"<field xpath=\"@name\"/></key><key name=\"import\"><selector xpath=\"wsdl:import\"/>"+
			"<field xpath=\"@namespace\"/></key><key name=\"port\"><selector xpath=\"wsdl:service/wsdl:port\"/>"+
			"<field xpath=\"@name\"/></key></element>"+
			""+
			"<group name = \"anyTopLevelOptionalElement\"><annotation><documentation>Any top level optional element allowed to appear more then once- any child of definitions element except wsdl:types. Any extensibility element is allowed in any place </documentation></annotation><choice><element name = \"import\"   type = \"wsdl:tImport\"/><element name = \"types\"    type = \"wsdl:tTypes\"/><element name = \"message\"  type = \"wsdl:tMessage\"><unique name=\"part\"><selector xpath=\"wsdl:part\"/>"+
			"<field xpath=\"@name\"/></unique></element><element name = \"portType\" type = \"wsdl:tPortType\" /><element name = \"binding\"  type = \"wsdl:tBinding\"/><element name = \"service\"  type = \"wsdl:tService\"/></choice></group>"+
			""+
			"<complexType name = \"tDefinitions\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
			"<sequence><group ref = \"wsdl:anyTopLevelOptionalElement\"  minOccurs=\"0\"   maxOccurs = \"unbounded\"/></sequence>"+
			"<attribute name=\"targetNamespace\" type=\"anyURI\" use=\"optional\"/>"+
			"<attribute name=\"name\"            type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tImport\"><complexContent><extension base = \"wsdl:tExtensibleAttributesDocumented\">"+
			"<attribute name=\"namespace\" type=\"anyURI\" use=\"required\"/><attribute name=\"location\" type=\"anyURI\" use=\"required\"/></extension></complexContent>"+
			"</complexType>"+
			""+
			"<complexType name=\"tTypes\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"/></complexContent></complexType>"+
			""+
			"<complexType name=\"tMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
			"<sequence><element name = \"part\" type = \"wsdl:tPart\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
			"</extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tPart\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
			"<attribute name=\"element\" type=\"QName\" use=\"optional\"/><attribute name=\"type\" type=\"QName\" use=\"optional\"/></extension></complexContent>"+
			"</complexType>"+
			""+
			"<complexType name=\"tPortType\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
			"<sequence><element name = \"operation\" type = \"wsdl:tOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence>"+
			"<attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><choice>"+
			"<group ref=\"wsdl:request-response-one-way-operation\"/><group ref=\"wsdl:solicit-response-notification-operation\"/></choice>"+
			"<attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"parameterOrder\" type=\"NMTOKENS\" use=\"optional\"/>"+
			"</extension></complexContent></complexType>"+
			""+
			"<group name = \"optional-response-fault\"><choice><sequence/><sequence><element name = \"output\" type = \"wsdl:tParam\"/>"+
			"<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group>"+
			""+
			"<group name=\"request-response-one-way-operation\"><sequence><element name = \"input\" type = \"wsdl:tParam\"/>"+
			"<group   ref = \"wsdl:optional-response-fault\"/></sequence></group>"+
			""+
			"<group name = \"optional-solicit-fault\"><choice><sequence/><sequence><element name = \"input\" type = \"wsdl:tParam\"/>"+
			"<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group>"+
			""+
			"<group name=\"solicit-response-notification-operation\"><sequence><element name = \"output\" type = \"wsdl:tParam\"/>"+
			"<group   ref = \"wsdl:optional-solicit-fault\"/></sequence></group>"+
			""+
			"<complexType name=\"tParam\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
			"<attribute name=\"name\" type=\"NCName\" use=\"optional\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/>"+
			"</extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tFault\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
			"<attribute name=\"name\" type=\"NCName\"  use=\"required\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/>"+
			"</extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tBinding\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
			"<sequence><element name=\"operation\" type=\"wsdl:tBindingOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence>"+
			"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
			"<attribute name=\"type\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name = \"tBindingOperationMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
			"<attribute name=\"name\" type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name = \"tBindingOperationFault\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
			"<attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tBindingOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
			"<sequence><element name=\"input\"  type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"output\" type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"fault\"  type=\"wsdl:tBindingOperationFault\"   minOccurs=\"0\" maxOccurs = \"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tService\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name = \"port\" type = \"wsdl:tPort\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
			""+
			"<complexType name=\"tPort\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"binding\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType>"+
			""+
			"<attribute name=\"arrayType\" type=\"string\"/><attribute name=\"required\" type = \"boolean\"/><complexType name=\"tExtensibilityElement\" abstract = \"true\"><sequence/><attribute ref=\"wsdl:required\" use=\"optional\"/></complexType>"+
			"</schema>",XSDSource.TYPE_GIVEN,WSDL_11_SCHEMA);

			// Explicit namespace assignment, as for the SOAP copy.
			xsd.setNamespace(WSDL_11_SCHEMA);
			// Appended last, after any SOAP encoding copy.
			list.addElement(xsd);
		}
	}

	/**
	 * Adds an entry for the document at url, and through its include and import children for
	 * everything reachable, appending to list and recording each fetched URL in urls. ns is the
	 * namespace an import declared: null for the seed and for includes. type is the XSDSource
	 * constant stored on the entry. The two special-namespace checks run before the URL check, so
	 * they answer even when url is null or already fetched.
	 */
	private static final void buildRecursively(String ns, String url, int type, Vector list, HashSet urls) throws IOException,WMDocumentException,Exception
	{
		// An import of the SOAP 1.1 encoding namespace never opens its location. For example, an
		// import of that namespace with schemaLocation x.xsd adds the built-in text, and x.xsd is
		// neither fetched nor recorded in urls.
		if (ns != null && "http://schemas.xmlsoap.org/soap/encoding/".equals(ns))
		{
			// Uses the four-argument create with ns in the position where the fetched-document
			// branch passes the URL, so this entry carries the namespace string in that slot. The
			// type is the caller's, TYPE_IMPORT from an import. filterSources later swaps entries
			// reporting this namespace for a TYPE_GIVEN copy.
			list.addElement(XSDSource.create(
			ns,
			"<?xml version='1.0'?><!-- XML Schema for SOAP v 1.1 Encoding --><schema xmlns='http://www.w3.org/1999/XMLSchema'" +
			"        xmlns:tns='http://schemas.xmlsoap.org/soap/encoding/'" +
			"        targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'> <attribute name='root' use='default' value='0'>" +
 			"    <simpleType base='boolean'>" +
 			"      <pattern value='0|1'/>" +
 			"    </simpleType>" +
 			" </attribute>"+
 			""+
 			"  <attributeGroup name='commonAttributes'>" +
    		"    <attribute name='id' type='ID'/>" +
    		"    <attribute name='href' type='uriReference'/>" +
    		"    <anyAttribute namespace='##other'/>" +
    		"  </attributeGroup>" +
    		""+
    		"  <simpleType name='arrayCoordinate' base='string'/>" +
   			""+
   			"  <attribute name='arrayType' type='string'/>" +
   			"  <attribute name='offset' type='tns:arrayCoordinate'/>" +
   			"  <attributeGroup name='arrayAttributes'>" +
   			"    <attribute ref='tns:arrayType' use='required'/>" +
   			"    <attribute ref='tns:offset'/>" +
   			"  </attributeGroup>"+
   			""+
   			"  <attribute name='position' type='tns:arrayCoordinate'/>" +
   			"  <attributeGroup name='arrayMemberAttributes'>" +
   			"    <attribute ref='tns:position'/>" +
   			"  </attributeGroup>" +
   			""+
   			"  <element name='Array' type='tns:Array'/>" +
   			"  <group name='Array'>" +
   			"    <any minOccurs='0' maxOccurs='*'/>" +
   			"  </group>" +
   			"  <complexType name='Array' content='elementOnly'>" +
   			"    <group ref='tns:Array' minOccurs='0' maxOccurs='1'/>" +
   			"    <attributeGroup ref='tns:arrayAttributes'/>" +
   			"    <attributeGroup ref='tns:commonAttributes'/>" +
   			"  </complexType>" +
   			" " +
   			"  <element name='Struct' type='tns:Struct'/>" +
   			"  <group name='Struct'>" +
            "      <any minOccurs='0' maxOccurs='*'/>" +
            "  </group>" +
            "  <complexType name='Struct'>" +
            "    <group ref='tns:Struct' minOccurs='0' maxOccurs='1'/>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <simpleType name='base64' base='binary'>" +
            "    <encoding value='base64'/>" +
            "  </simpleType>" +
            ""+
            ""+
            "  <element name='string' type='tns:string'/>" +
            "  <complexType name='string' base='string' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='boolean' type='tns:boolean'/>" +
            "  <complexType name='boolean' base='boolean' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='float' type='tns:float'/>" +
            "  <complexType name='float' base='float' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='double' type='tns:double'/>" +
            "  <complexType name='double' base='double' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='decimal' type='tns:decimal'/>" +
            "  <complexType name='decimal' base='decimal' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='timeDuration' type='tns:timeDuration'/>" +
            "  <complexType name='timeDuration' base='timeDuration' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='recurringDuration' type='tns:recurringDuration'/>" +
            "  <complexType name='recurringDuration' base='recurringDuration' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='binary' type='tns:binary'/>" +
            "  <complexType name='binary' base='binary' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='uriReference' type='tns:uriReference'/>" +
            "  <complexType name='uriReference' base='uriReference' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='ID' type='tns:ID'/>" +
            "  <complexType name='ID' base='ID' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='IDREF' type='tns:IDREF'/>" +
            "  <complexType name='IDREF' base='IDREF' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='ENTITY' type='tns:ENTITY'/>" +
            "  <complexType name='ENTITY' base='ENTITY' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='NOTATION' type='tns:NOTATION'/>" +
            "  <complexType name='NOTATION' base='NOTATION' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='QName' type='tns:QName'/>" +
            "  <complexType name='QName' base='QName' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='language' type='tns:language'/>" +
            "  <complexType name='language' base='language' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='IDREFS' type='tns:IDREFS'/>" +
            "  <complexType name='IDREFS' base='IDREFS' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='ENTITIES' type='tns:ENTITIES'/>" +
            "  <complexType name='ENTITIES' base='ENTITIES' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='NMTOKEN' type='tns:NMTOKEN'/>" +
            "  <complexType name='NMTOKEN' base='NMTOKEN' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='NMTOKENS' type='tns:NMTOKENS'/>" +
            "  <complexType name='NMTOKENS' base='NMTOKENS' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='Name' type='tns:Name'/>" +
            "  <complexType name='Name' base='Name' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='NCName' type='tns:NCName'/>" +
            "  <complexType name='NCName' base='NCName' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='integer' type='tns:integer'/>" +
            "  <complexType name='integer' base='integer' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='nonPositiveInteger' type='tns:nonPositiveInteger'/>" +
            "  <complexType name='nonPositiveInteger' base='nonPositiveInteger' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='negativeInteger' type='tns:negativeInteger'/>" +
            "  <complexType name='negativeInteger' base='negativeInteger' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='long' type='tns:long'/>" +
            "  <complexType name='long' base='long' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='int' type='tns:int'/>" +
            "  <complexType name='int' base='int' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='short' type='tns:short'/>" +
            "  <complexType name='short' base='short' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='byte' type='tns:byte'/>" +
            "  <complexType name='byte' base='byte' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='nonNegativeInteger' type='tns:nonNegativeInteger'/>" +
            "  <complexType name='nonNegativeInteger' base='nonNegativeInteger' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='unsignedLong' type='tns:unsignedLong'/>" +
            "  <complexType name='unsignedLong' base='unsignedLong' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='unsignedInt' type='tns:unsignedInt'/>" +
            "  <complexType name='unsignedInt' base='unsignedInt' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='unsignedShort' type='tns:unsignedShort'/>" +
            "  <complexType name='unsignedShort' base='unsignedShort' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='unsignedByte' type='tns:unsignedByte'/>" +
            "  <complexType name='unsignedByte' base='unsignedByte' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='positiveInteger' type='tns:positiveInteger'/>" +
            "  <complexType name='positiveInteger' base='positiveInteger' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='timeInstant' type='tns:timeInstant'/>" +
            "  <complexType name='timeInstant' base='timeInstant' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='time' type='tns:time'/>" +
            "  <complexType name='time' base='time' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='timePeriod' type='tns:timePeriod'/>" +
            "  <complexType name='timePeriod' base='timePeriod' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='date' type='tns:date'/>" +
            "  <complexType name='date' base='date' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='month' type='tns:month'/>" +
            "  <complexType name='month' base='month' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='year' type='tns:year'/>" +
            "  <complexType name='year' base='year' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='century' type='tns:century'/>" +
            "  <complexType name='century' base='century' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='recurringDate' type='tns:recurringDate'/>" +
            "  <complexType name='recurringDate' base='recurringDate' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='recurringDay' type='tns:recurringDay'/>" +
            "  <complexType name='recurringDay' base='recurringDay' content='textOnly'>" +
            "    <attributeGroup ref='tns:commonAttributes'/>" +
            "  </complexType>" +
            ""+
            "  <element name='ur-type'/>" +
            "  <complexType name='ur-type'/></schema>",type,ns));
			// Returning here skips the urls bookkeeping, so every import of this namespace adds
			// another built-in entry. The duplicates are left for filterSources.
			return;
		}

		// Same shortcut for the WSDL 1.1 namespace: any schemaLocation that came with the import
		// is ignored.
		if (ns != null && WSDL_11_SCHEMA.equals(ns))
		{
			// Built-in WSDL text added under the caller's type, again with the namespace in the
			// URL position.
			list.addElement(XSDSource.create(
				ns,
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><schema xmlns=\"http://www.w3.org/2001/XMLSchema\""+
				" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""+
				" targetNamespace=\"http://schemas.xmlsoap.org/wsdl/\""+
				" elementFormDefault=\"qualified\">"+
				"<complexType mixed = \"true\" name = \"tDocumentation\"><sequence><any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/></sequence></complexType>"+
				"<complexType name = \"tDocumented\"><annotation><documentation>This type is extended by "+
				" component types to allow them to be documented </documentation></annotation><sequence><element name = \"documentation\" type = \"wsdl:tDocumentation\" minOccurs=\"0\"/>"+
				"</sequence></complexType>"+
				""+
				"<complexType name=\"tExtensibleAttributesDocumented\" abstract=\"true\">"+
				"<complexContent><extension base = \"wsdl:tDocumented\"><annotation><documentation>This type is extended"+
				" by  component types to allow attributes from other namespaces to be added.</documentation></annotation>"+
				""+
				"<anyAttribute namespace=\"##other\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tExtensibleDocumented\" abstract=\"true\"><complexContent><extension base = \"wsdl:tDocumented\">"+
				"<annotation><documentation>This type is extended by  component typesto allow attributes from other namespaces to be added."+
				"</documentation></annotation><sequence><any namespace=\"##other\" minOccurs = \"0\" maxOccurs = \"unbounded\"/></sequence>"+
				"</extension></complexContent></complexType>"+
				""+
				"<element name=\"definitions\" type=\"wsdl:tDefinitions\"><key name=\"message\">"+
				"<selector xpath=\"wsdl:message\"/><field xpath=\"@name\"/></key>"+
				"<key name=\"portType\"><selector xpath=\"wsdl:portType\"/><field xpath=\"@name\"/>"+
				"</key><key name=\"binding\"><selector xpath=\"wsdl:binding\"/>"+
				"<field xpath=\"@name\"/></key><key name=\"service\"><selector xpath=\"wsdl:service\"/>"+
				"<field xpath=\"@name\"/></key><key name=\"import\"><selector xpath=\"wsdl:import\"/>"+
				"<field xpath=\"@namespace\"/></key><key name=\"port\"><selector xpath=\"wsdl:service/wsdl:port\"/>"+
				"<field xpath=\"@name\"/></key></element>"+
				""+
				"<group name = \"anyTopLevelOptionalElement\"><annotation><documentation>Any top level optional element allowed to appear more then once- any child of definitions element except wsdl:types. Any extensibility element is allowed in any place </documentation></annotation><choice><element name = \"import\"   type = \"wsdl:tImport\"/><element name = \"types\"    type = \"wsdl:tTypes\"/><element name = \"message\"  type = \"wsdl:tMessage\"><unique name=\"part\"><selector xpath=\"wsdl:part\"/>"+
				"<field xpath=\"@name\"/></unique></element><element name = \"portType\" type = \"wsdl:tPortType\" /><element name = \"binding\"  type = \"wsdl:tBinding\"/><element name = \"service\"  type = \"wsdl:tService\"/></choice></group>"+
				""+
				"<complexType name = \"tDefinitions\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
				"<sequence><group ref = \"wsdl:anyTopLevelOptionalElement\"  minOccurs=\"0\"   maxOccurs = \"unbounded\"/></sequence>"+
				"<attribute name=\"targetNamespace\" type=\"anyURI\" use=\"optional\"/>"+
				"<attribute name=\"name\"            type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tImport\"><complexContent><extension base = \"wsdl:tExtensibleAttributesDocumented\">"+
				"<attribute name=\"namespace\" type=\"anyURI\" use=\"required\"/><attribute name=\"location\" type=\"anyURI\" use=\"required\"/></extension></complexContent>"+
				"</complexType>"+
				""+
				"<complexType name=\"tTypes\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"/></complexContent></complexType>"+
				""+
				"<complexType name=\"tMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
				"<sequence><element name = \"part\" type = \"wsdl:tPart\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
				"</extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tPart\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
				"<attribute name=\"element\" type=\"QName\" use=\"optional\"/><attribute name=\"type\" type=\"QName\" use=\"optional\"/></extension></complexContent>"+
				"</complexType>"+
				""+
				"<complexType name=\"tPortType\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
				"<sequence><element name = \"operation\" type = \"wsdl:tOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence>"+
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><choice>"+
				"<group ref=\"wsdl:request-response-one-way-operation\"/><group ref=\"wsdl:solicit-response-notification-operation\"/></choice>"+
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"parameterOrder\" type=\"NMTOKENS\" use=\"optional\"/>"+
				"</extension></complexContent></complexType>"+
				""+
				"<group name = \"optional-response-fault\"><choice><sequence/><sequence><element name = \"output\" type = \"wsdl:tParam\"/>"+
				"<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group>"+
				""+
				"<group name=\"request-response-one-way-operation\"><sequence><element name = \"input\" type = \"wsdl:tParam\"/>"+
				"<group   ref = \"wsdl:optional-response-fault\"/></sequence></group>"+
				""+
				"<group name = \"optional-solicit-fault\"><choice><sequence/><sequence><element name = \"input\" type = \"wsdl:tParam\"/>"+
				"<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group>"+
				""+
				"<group name=\"solicit-response-notification-operation\"><sequence><element name = \"output\" type = \"wsdl:tParam\"/>"+
				"<group   ref = \"wsdl:optional-solicit-fault\"/></sequence></group>"+
				""+
				"<complexType name=\"tParam\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
				"<attribute name=\"name\" type=\"NCName\" use=\"optional\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/>"+
				"</extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tFault\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
				"<attribute name=\"name\" type=\"NCName\"  use=\"required\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/>"+
				"</extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tBinding\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
				"<sequence><element name=\"operation\" type=\"wsdl:tBindingOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence>"+
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
				"<attribute name=\"type\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name = \"tBindingOperationMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
				"<attribute name=\"name\" type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name = \"tBindingOperationFault\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tBindingOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\">"+
				"<sequence><element name=\"input\"  type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"output\" type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"fault\"  type=\"wsdl:tBindingOperationFault\"   minOccurs=\"0\" maxOccurs = \"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tService\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name = \"port\" type = \"wsdl:tPort\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType>"+
				""+
				"<complexType name=\"tPort\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"binding\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType>"+
				""+
				"<attribute name=\"arrayType\" type=\"string\"/><attribute name=\"required\" type = \"boolean\"/><complexType name=\"tExtensibilityElement\" abstract = \"true\"><sequence/><attribute ref=\"wsdl:required\" use=\"optional\"/></complexType>"+
				"</schema>",type,ns));
			// As with SOAP encoding, no URL is recorded, so repeated imports add repeated entries.
			return;
		}

		// A null url adds nothing. That happens for an import with neither a usable schemaLocation
		// nor a reachable namespace. A URL already in urls is skipped silently, which is what ends
		// include cycles. Matching is by exact string, so two different spellings that lead to one
		// document are fetched twice.
		if (url != null && !urls.contains(url))
		{
			// Recorded before the fetch, so a child that points back to this URL is skipped while
			// this call is still running.
			urls.add(url);

			// Declared outside the try so that later steps, and the close at the end, can reach
			// them.
			InputStream is = null;
			Document doc = null;
			ElementNode eNode = null;
			QName name = null;
			// Receives the document's generated markup, which becomes the entry's source text.
			StringBuffer sb = new StringBuffer();
			try
			{
                is = Document.getHostServices().getInputStream(url);
				// IOExceptions other than FileNotFoundException, and any WMDocumentException from
				// parsing, pass up unchanged to the caller of build.
				doc = new Document(is,url,null,true,true);
				doc.completeLoad();
			}
			catch (FileNotFoundException e)
			{
				// A missing file becomes a localized FILE_NOT_FOUND that carries the URL. Because
				// the exception leaves build, the list gathered so far is discarded with it.
				throw new LocalizedException(XSDExceptionBundle.class,XSDExceptionBundle.FILE_NOT_FOUND,"",url);
			}


			// first part, see if it's a schema.  If it is, add it to the list, and recurse into
			// the schema if there's any includes or imports to be found
			eNode = (ElementNode)doc.getFirstElement();
			// A parse that yields no root element fails with UNABLE_TO_PARSE and the URL.
			if (eNode == null)
				throw new LocalizedException(XSDExceptionBundle.class,XSDExceptionBundle.UNABLE_TO_PARSE,"",new Object[]{url});
			// The root is identified by namespace URI plus local name, so the prefix plays no
			// part: xs:schema and xsd:schema bound to the same namespace are treated alike.
			name = QName.create(eNode.getNamespaceUri(),eNode.getLocalNameWm());
			// Any other root fails the whole build with NOT_A_VALID_SCHEMA. For example, a WSDL
			// definitions document given as the seed, or reached through an include, is rejected
			// here.
			if (isSchema(name))
			{
				// The markup is captured and the entry added before any child is visited, which is
				// what gives the list its pre-order.
				doc.appendGeneratedMarkup(sb);
				// ns is the importing namespace or null, type is the caller's constant, and url is
				// the location actually fetched.
				list.addElement(XSDSource.create(ns,sb.toString(),type,url));

				// Only direct children of the root are examined. An include, import or redefine
				// nested deeper, for example inside an annotation, is not followed.
				for (Node node = eNode.getFirstChildWm();node!=null;node=node.getNextSiblingWm())
				{
					// only element nodes are of interest
					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;
					// eNode is reused for the child. The root itself is no longer needed because
					// the loop advances through node.
					eNode = (ElementNode)node;
					name = QName.create(eNode.getNamespaceUri(),eNode.getLocalNameWm());

					// A redefine in either recognized namespace aborts the build, even after
					// earlier sibling includes and imports were already fetched and listed.
					if (isRedefine(name))
					{
						// redefine is not supported; the schema has to be changed by the user
						throw new LocalizedException(XSDExceptionBundle.class,XSDExceptionBundle.FUTURE_SUPPORT_REDEFINE,"",url);
					}

					// An include passes no namespace, so it never triggers the SOAP or WSDL
					// shortcuts. An included file is fetched like any other schema and is later
					// filtered only by its reported namespace or URL pattern.
					if (isInclude(name))
					{
						// schemaLocation goes through URIParser.abs2 with this document's URL, and
						// that result is both the location fetched and the key checked in urls. If
						// abs2 yields null, the recursive call adds nothing.
						buildRecursively(null,URIParser.abs2(url,eNode.getAttributeValue(null,SCHEMALOCATION)),XSDSource.TYPE_INCLUDE,list,urls);
					}
					else if (isImport(name))
					{
						// The namespace attribute, possibly null, becomes ns in the recursive call
						// and decides whether a built-in shortcut applies.
						String namespace = eNode.getAttributeValue(null,NAMESPACE);
						// Combined with the current URL the same way as for include.
						String myUrl = URIParser.abs2(url,eNode.getAttributeValue(null,SCHEMALOCATION));
						// With no usable location, the namespace itself is tried as a location. If
						// opening it throws an IOException, myUrl stays null, and the recursive
						// call adds an entry only when the namespace is one of the two special
						// ones.
						if (myUrl == null)
						{
							// without a schemaLocation, try the namespace itself as the location
							try
							{
								// Opened only to test that it can be opened; the recursive call
								// opens the namespace again.
								Document.getHostServices().getInputStream(namespace);
								// From here the namespace acts as both the import's namespace and
								// its location.
								myUrl = namespace;
							}
							catch (IOException ec)
							{
							}
						}
						// Called even when myUrl is null or already fetched. In those cases only
						// the shortcut checks can add anything, and the URL set is left as it is.
						buildRecursively(namespace,myUrl,XSDSource.TYPE_IMPORT,list,urls);
					}
				}
			}
			else
			{
				// We don't seem to have been called with a schema to process.
				throw new LocalizedException(XSDExceptionBundle.class,XSDExceptionBundle.NOT_A_VALID_SCHEMA,"",new Object[]{url});
			}

			// The stream is closed only after every child has been walked, so a chain of nested
			// fetches keeps each parent's stream open until its children return.
			if (is != null)
			{
				is.close();
			}
		}
	}

	/**
	 * True for a schema root in any of the four recognized namespaces. Both namespace and local
	 * name must match one of the constants.
	 */
	private static boolean isSchema(QName name)
	{
		if (SCHEMA_2001.equals(name) ||
			SCHEMA_10_2000.equals(name) ||
			SCHEMA_08_2000.equals(name) ||
			SCHEMA.equals(name))
			return true;
		return false;
	}

	/**
	 * True for an include in any of the four recognized namespaces.
	 */
	private static boolean isInclude(QName name)
	{
		if (INCLUDE_2001.equals(name) ||
			INCLUDE_10_2000.equals(name) ||
			INCLUDE_08_2000.equals(name) ||
			INCLUDE.equals(name))
			return true;
		return false;
	}

	/**
	 * True for an import in any of the four recognized namespaces.
	 */
	private static boolean isImport(QName name)
	{
		if (IMPORT_2001.equals(name) ||
			IMPORT_10_2000.equals(name) ||
			IMPORT_08_2000.equals(name) ||
			IMPORT.equals(name))
			return true;
		return false;
	}

	/**
	 * True only for a redefine in the 2000/10 or 2001 namespace, narrower than the other checks.
	 */
	private static boolean isRedefine(QName name)
	{
		if (SCHEMA_CR_REDEFINE.equals(name) ||
			SCHEMA_10_REDEFINE.equals(name))
			return true;
		return false;
	}

	/**
	 * Command-line entry point. It builds from a single argument and prints each resulting entry
	 * in list order.
	 */
	public static void main(String[] args)
	{
		// Exactly one argument is required. Any other count prints the usage line and builds
		// nothing.
		if (args.length != 1)
		{
			System.out.println("Usage: javac com.wm.lang.schema.xsd.XSDSourceBuilder <filename>");
			return;
		}

		// Stays null if build throws, which is why the failure path returns before the print loop.
		IData[] xsds = null;

		try
		{
			// The argument is handed to build as the seed URL, exactly as given.
			xsds = XSDSourceBuilder.build(args[0]);
		}
		catch (Exception ex)
		{
			// Any failure is printed with its stack trace. Nothing is listed, since build returns
			// no partial result when it throws.
			System.out.println(ex);
			ex.printStackTrace();
			return;
		}
	
		// Prints in list order: fetched schemas in depth-first pre-order, then any built-in SOAP
		// encoding copy, then any WSDL copy.
		for (int i=0;i<xsds.length;i++)
			System.out.println(xsds[i]);
	}
}
