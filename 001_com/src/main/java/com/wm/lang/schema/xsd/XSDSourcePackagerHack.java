/*
 * Holds two XML Schema documents as Java string constants, with no methods or other state. One
 * text describes the SOAP 1.1 encoding namespace and the other describes the WSDL namespace. Each
 * is built by joining many short string literals into a single value. The values are compile-time
 * constants, so the Java compiler copies their text into every class that refers to them; after an
 * edit, those classes must be recompiled too, or they keep the old schema text.
 */
package com.wm.lang.schema.xsd;

/**
 * The class only groups the two constants and adds no behaviour of its own. It keeps the implicit
 * public no-argument constructor, but an instance has no state, so the fields are read through the
 * class name. Because the literal pieces are joined with no line breaks, each schema arrives as
 * one long line; any whitespace a schema needs between attributes or words must sit inside a
 * piece, such as a leading space.
 */
public class XSDSourcePackagerHack {
        /**
         * SOAP 1.1 encoding schema, written against the 1999 XMLSchema namespace in its draft
         * syntax: use='default' with value=, content='textOnly', a base attribute on complexType,
         * and maxOccurs='*'. The inner XML quotes are single quotes, so no Java escapes are
         * needed. The commonAttributes group adds id, href and any attribute from another
         * namespace; every wrapper type below reuses it. Array requires arrayType and may carry
         * offset, while Struct only takes common attributes; both accept any child elements. The
         * root attribute defaults to 0 and its pattern allows only 0 or 1. Each built-in type,
         * such as int, gets an element and a textOnly complexType of the same name with that type
         * as its base.
         */
        public static final String SOAP_ENCODING_SOURCE = 
                "<?xml version='1.0'?><!-- XML Schema for SOAP v 1.1 Encoding --><schema xmlns='http://www.w3.org/1999/XMLSchema'"+
                "        xmlns:tns='http://schemas.xmlsoap.org/soap/encoding/'"+
                "        targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'> <attribute name='root' use='default' value='0'>" +
                "    <simpleType base='boolean'>" +
                "      <pattern value='0|1'/>" +
                "    </simpleType>" +
                " </attribute>" +
                " " +
                " <attributeGroup name='commonAttributes'>" +
                "    <attribute name='id' type='ID'/>" +
                "    <attribute name='href' type='uriReference'/>" +
                "    <anyAttribute namespace='##other'/>" +
                "  </attributeGroup>" +
                " " +
                " <simpleType name='arrayCoordinate' base='string'/>" +
                " " +
                " <attribute name='arrayType' type='string'/>" +
                "  <attribute name='offset' type='tns:arrayCoordinate'/>" +
                "  <attributeGroup name='arrayAttributes'>" +
                "    <attribute ref='tns:arrayType' use='required'/>" +
                "    <attribute ref='tns:offset'/>" +
                "  </attributeGroup>" +
                "  <attribute name='position' type='tns:arrayCoordinate'/>" +
                "  <attributeGroup name='arrayMemberAttributes'>" +
                "    <attribute ref='tns:position'/>" +
                "  </attributeGroup>" +
                "  <element name='Array' type='tns:Array'/>" +
                "  <group name='Array'>" +
                "    <any minOccurs='0' maxOccurs='*'/>" +
                "  </group>" +
                "  <complexType name='Array' content='elementOnly'>" +
                "    <group ref='tns:Array' minOccurs='0' maxOccurs='1'/>" +
                "    <attributeGroup ref='tns:arrayAttributes'/>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType> " +
                "  <element name='Struct' type='tns:Struct'/>" +
                "  <group name='Struct'>" +
                "      <any minOccurs='0' maxOccurs='*'/>" +
                "  </group>" +
                "  <complexType name='Struct'>" +
                "    <group ref='tns:Struct' minOccurs='0' maxOccurs='1'/>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <simpleType name='base64' base='binary'>" +
                "    <encoding value='base64'/>" +
                "  </simpleType>" +
                "  <element name='string' type='tns:string'/>" +
                "  <complexType name='string' base='string' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='boolean' type='tns:boolean'/>" +
                "  <complexType name='boolean' base='boolean' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='float' type='tns:float'/>" +
                "  <complexType name='float' base='float' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='double' type='tns:double'/>" +
                "  <complexType name='double' base='double' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='decimal' type='tns:decimal'/>" +
                "  <complexType name='decimal' base='decimal' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='timeDuration' type='tns:timeDuration'/>" +
                "  <complexType name='timeDuration' base='timeDuration' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='recurringDuration' type='tns:recurringDuration'/>" +
                "  <complexType name='recurringDuration' base='recurringDuration' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='binary' type='tns:binary'/>" +
                "  <complexType name='binary' base='binary' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='uriReference' type='tns:uriReference'/>" +
                "  <complexType name='uriReference' base='uriReference' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='ID' type='tns:ID'/>" +
                "  <complexType name='ID' base='ID' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='IDREF' type='tns:IDREF'/>" +
                "  <complexType name='IDREF' base='IDREF' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='ENTITY' type='tns:ENTITY'/>" +
                "  <complexType name='ENTITY' base='ENTITY' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='NOTATION' type='tns:NOTATION'/>" +
                "  <complexType name='NOTATION' base='NOTATION' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='QName' type='tns:QName'/>" +
                "  <complexType name='QName' base='QName' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='language' type='tns:language'/>" +
                "  <complexType name='language' base='language' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='IDREFS' type='tns:IDREFS'/>" +
                "  <complexType name='IDREFS' base='IDREFS' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='ENTITIES' type='tns:ENTITIES'/>" +
                "  <complexType name='ENTITIES' base='ENTITIES' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='NMTOKEN' type='tns:NMTOKEN'/>" +
                "  <complexType name='NMTOKEN' base='NMTOKEN' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='NMTOKENS' type='tns:NMTOKENS'/>" +
                "  <complexType name='NMTOKENS' base='NMTOKENS' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='Name' type='tns:Name'/>" +
                "  <complexType name='Name' base='Name' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='NCName' type='tns:NCName'/>" +
                "  <complexType name='NCName' base='NCName' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='integer' type='tns:integer'/>" +
                "  <complexType name='integer' base='integer' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='nonPositiveInteger' type='tns:nonPositiveInteger'/>" +
                "  <complexType name='nonPositiveInteger' base='nonPositiveInteger' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='negativeInteger' type='tns:negativeInteger'/>" +
                "  <complexType name='negativeInteger' base='negativeInteger' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='long' type='tns:long'/>" +
                "  <complexType name='long' base='long' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='int' type='tns:int'/>" +
                "  <complexType name='int' base='int' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='short' type='tns:short'/>" +
                "  <complexType name='short' base='short' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='byte' type='tns:byte'/>" +
                "  <complexType name='byte' base='byte' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='nonNegativeInteger' type='tns:nonNegativeInteger'/>" +
                "  <complexType name='nonNegativeInteger' base='nonNegativeInteger' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='unsignedLong' type='tns:unsignedLong'/>" +
                "  <complexType name='unsignedLong' base='unsignedLong' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='unsignedInt' type='tns:unsignedInt'/>" +
                "  <complexType name='unsignedInt' base='unsignedInt' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='unsignedShort' type='tns:unsignedShort'/>" +
                "  <complexType name='unsignedShort' base='unsignedShort' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='unsignedByte' type='tns:unsignedByte'/>" +
                "  <complexType name='unsignedByte' base='unsignedByte' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='positiveInteger' type='tns:positiveInteger'/>" +
                "  <complexType name='positiveInteger' base='positiveInteger' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='timeInstant' type='tns:timeInstant'/>" +
                "  <complexType name='timeInstant' base='timeInstant' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='time' type='tns:time'/>" +
                "  <complexType name='time' base='time' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='timePeriod' type='tns:timePeriod'/>" +
                "  <complexType name='timePeriod' base='timePeriod' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='date' type='tns:date'/>" +
                "  <complexType name='date' base='date' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='month' type='tns:month'/>" +
                "  <complexType name='month' base='month' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='year' type='tns:year'/>" +
                "  <complexType name='year' base='year' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='century' type='tns:century'/>" +
                "  <complexType name='century' base='century' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='recurringDate' type='tns:recurringDate'/>" +
                "  <complexType name='recurringDate' base='recurringDate' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='recurringDay' type='tns:recurringDay'/>" +
                "  <complexType name='recurringDay' base='recurringDay' content='textOnly'>" +
                "    <attributeGroup ref='tns:commonAttributes'/>" +
                "  </complexType>" +
                "  <element name='ur-type'/>" +
                "  <complexType name='ur-type'/></schema>";
        /**
         * WSDL 1.1 schema using the 2001 XMLSchema namespace, so its syntax differs from the text
         * above. Here the inner XML quotes are escaped double quotes, and the pieces up to the
         * opening schema tag start with a space so the attributes stay apart. elementFormDefault
         * is qualified, so local elements such as part or port belong to the WSDL namespace. The
         * key constraints on definitions require each message, portType, binding and service name,
         * each import namespace, and each port name to be present and unique within the document.
         * For example, two message elements that are both named A break the message key. Ports are
         * selected across every service, so port P under service S1 and port P under S2 also
         * collide.
         */
        public static final String WSDL_SOURCE = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><schema xmlns=\"http://www.w3.org/2001/XMLSchema\""+
            " xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""+
          " targetNamespace=\"http://schemas.xmlsoap.org/wsdl/\""+
          " elementFormDefault=\"qualified\">"+
          "<complexType mixed = \"true\" name = \"tDocumentation\">"+
                "<sequence>"+
                    "<any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>"+
                "</sequence>"+
            "</complexType>"+

        "<complexType name = \"tDocumented\">"+
             "<annotation>"+
                 "<documentation>This type is extended by  component types to allow them to be documented </documentation>"+
             "</annotation>"+
             "<sequence>"+
                "<element name = \"documentation\" type = \"wsdl:tDocumentation\" minOccurs=\"0\"/>"+
             "</sequence>"+
        "</complexType>"+

           "<complexType name=\"tExtensibleAttributesDocumented\" abstract=\"true\">"+
               "<complexContent>"+
                   "<extension base = \"wsdl:tDocumented\">"+
                       "<annotation>"+
                           "<documentation>This type is extended by  component types to allow attributes from other namespaces to be added.</documentation>"+
                       "</annotation>"+
                       "<anyAttribute namespace=\"##other\"/>"+
                   "</extension>"+
               "</complexContent>"+
          "</complexType>"+

         "<complexType name=\"tExtensibleDocumented\" abstract=\"true\">"+
             "<complexContent>"+
                 "<extension base = \"wsdl:tDocumented\">"+
                     "<annotation>"+
                         "<documentation>This type is extended by  component types"+
                           "to allow attributes from other namespaces to be added.</documentation>"+
                         "</annotation>"+
                     "<sequence>"+
                         "<any namespace=\"##other\" minOccurs = \"0\" maxOccurs = \"unbounded\"/>"+
                     "</sequence>"+
                 "</extension>"+
             "</complexContent>"+
         "</complexType>"+

             "<element name=\"definitions\" type=\"wsdl:tDefinitions\">"+
                "<key name=\"message\">"+
                    "<selector xpath=\"wsdl:message\"/>"+
                    "<field xpath=\"@name\"/>"+
                "</key>"+
                "<key name=\"portType\">"+
                   "<selector xpath=\"wsdl:portType\"/>"+
                   "<field xpath=\"@name\"/>"+
                "</key>"+
                "<key name=\"binding\">"+
                 "<selector xpath=\"wsdl:binding\"/>"+
                 "<field xpath=\"@name\"/>"+
                "</key>"+
                "<key name=\"service\">"+
                 "<selector xpath=\"wsdl:service\"/>"+
                 "<field xpath=\"@name\"/>"+
                "</key>"+
                "<key name=\"import\">"+
                  "<selector xpath=\"wsdl:import\"/>"+
                  "<field xpath=\"@namespace\"/>"+
              "</key>"+
              "<key name=\"port\">"+
                 "<selector xpath=\"wsdl:service/wsdl:port\"/>"+
                 "<field xpath=\"@name\"/>"+
              "</key>"+
              "</element>"+

                   "<group name = \"anyTopLevelOptionalElement\">"+
                 "<annotation><documentation>Any top level optional element allowed to "+
                		"appear more then once- any child of definitions element "+
                		"except wsdl:types. Any extensibility element is allowed in "+
                		"any place </documentation></annotation>"+
                	    "<choice>"+
                		"<element name = \"import\"   type = \"wsdl:tImport\"/>"+
                		"<element name = \"types\"    type = \"wsdl:tTypes\"/>"+
                		"<element name = \"message\"  type = \"wsdl:tMessage\">"+
                		    "<unique name=\"part\">"+
                		        "<selector xpath=\"wsdl:part\"/>"+
                		        "<field xpath=\"@name\"/>"+
                		    "</unique>"+
                		"</element>"+
                		"<element name = \"portType\" type = \"wsdl:tPortType\" />"+
                		"<element name = \"binding\"  type = \"wsdl:tBinding\"/>"+
                		"<element name = \"service\"  type = \"wsdl:tService\"/>"+
                	    "</choice>"+
                  "</group>"+

                     "<complexType name = \"tDefinitions\">"+
                    "<complexContent>"+
                        "<extension base=\"wsdl:tExtensibleDocumented\">"+
                            "<sequence>"+
                               "<group ref = \"wsdl:anyTopLevelOptionalElement\"  minOccurs=\"0\"   maxOccurs = \"unbounded\"/>"+
                             "</sequence>"+
                            "<attribute name=\"targetNamespace\" type=\"anyURI\" use=\"optional\"/>"+
                            "<attribute name=\"name\"            type=\"NCName\" use=\"optional\"/>"+
                        "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                 "<complexType name=\"tImport\">"+
                "<complexContent>"+
                    "<extension base = \"wsdl:tExtensibleAttributesDocumented\">"+
                        "<attribute name=\"namespace\" type=\"anyURI\" use=\"required\"/>"+
                        "<attribute name=\"location\" type=\"anyURI\" use=\"required\"/>"+
                    "</extension>"+
                "</complexContent>"+
                "</complexType>"+

                    "<complexType name=\"tTypes\">"+
                "<complexContent>"+
                    "<extension base=\"wsdl:tExtensibleDocumented\"/>"+
                "</complexContent>"+
                "</complexType>"+

                  "<complexType name=\"tMessage\">"+
                "<complexContent>"+
                    "<extension base=\"wsdl:tExtensibleDocumented\">"+
                        "<sequence>"+
                            "<element name = \"part\" type = \"wsdl:tPart\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"+
                        "</sequence>"+
                        "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                    "</extension>"+
                "</complexContent>"+
                "</complexType>"+

                "<complexType name=\"tPart\">"+
                "<complexContent>"+
                    "<extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
                        "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                        "<attribute name=\"element\" type=\"QName\" use=\"optional\"/>"+
                        "<attribute name=\"type\" type=\"QName\" use=\"optional\"/>"+
                    "</extension>"+
                "</complexContent>"+
                "</complexType>"+

                "<complexType name=\"tPortType\">"+
                "<complexContent>"+
                   "<extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
                       "<sequence>"+
                          "<element name = \"operation\" type = \"wsdl:tOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"+
                       "</sequence>"+
                       "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                   "</extension>"+
                "</complexContent>"+
                "</complexType>"+

                "<complexType name=\"tOperation\">"+
                  "<complexContent>"+
                      "<extension base=\"wsdl:tExtensibleDocumented\">"+
                          "<choice>"+
                             "<group ref=\"wsdl:request-response-one-way-operation\"/>"+
                             "<group ref=\"wsdl:solicit-response-notification-operation\"/>"+
                          "</choice>"+
                      "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                      "<attribute name=\"parameterOrder\" type=\"NMTOKENS\" use=\"optional\"/>"+
                      "</extension>"+
                  "</complexContent>"+
                "</complexType>"+

                "<group name = \"optional-response-fault\">"+
                    "<choice>"+
                        "<sequence/>"+
                        "<sequence>"+
                            "<element name = \"output\" type = \"wsdl:tParam\"/>"+
                            "<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"+
                        "</sequence>"+
                    "</choice>"+    
                 "</group>"+
                 
               "<group name=\"request-response-one-way-operation\">"+
                    "<sequence>"+
                        "<element name = \"input\" type = \"wsdl:tParam\"/>"+
                        "<group   ref = \"wsdl:optional-response-fault\"/>"+
                    "</sequence>" +
               "</group>"+

                "<group name = \"optional-solicit-fault\">" +
                    "<choice>" +
                        "<sequence/>"+
                        "<sequence>"+
                            "<element name = \"input\" type = \"wsdl:tParam\"/>"+
                            "<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"+
                        "</sequence>"+
                    "</choice>"+
                "</group>"+
 
                "<group name=\"solicit-response-notification-operation\">"+
                      "<sequence>"+
                          "<element name = \"output\" type = \"wsdl:tParam\"/>"+
                          "<group   ref = \"wsdl:optional-solicit-fault\"/>"+
                      "</sequence>" +
                "</group>"+

                "<complexType name=\"tParam\">"+
                    "<complexContent>"+
                       "<extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
                           "<attribute name=\"name\" type=\"NCName\" use=\"optional\"/>"+
                           "<attribute name=\"message\" type=\"QName\" use=\"required\"/>"+
                       "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                "<complexType name=\"tFault\">"+
                    "<complexContent>"+
                       "<extension base=\"wsdl:tExtensibleAttributesDocumented\">"+
                           "<attribute name=\"name\" type=\"NCName\"  use=\"required\"/>"+
                           "<attribute name=\"message\" type=\"QName\" use=\"required\"/>"+
                       "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                "<complexType name=\"tBinding\">"+
                    "<complexContent>"+
                        "<extension base=\"wsdl:tExtensibleDocumented\">"+
                            "<sequence>"+
                                "<element name=\"operation\" type=\"wsdl:tBindingOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"+
                            "</sequence>"+
                         "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                         "<attribute name=\"type\" type=\"QName\" use=\"required\"/>"+
                        "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                "<complexType name = \"tBindingOperationMessage\">"+
                    "<complexContent>"+
                        "<extension base=\"wsdl:tExtensibleDocumented\">"+
                          "<attribute name=\"name\" type=\"NCName\" use=\"optional\"/>"+
                        "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                "<complexType name = \"tBindingOperationFault\">"+
                    "<complexContent>"+
                        "<extension base=\"wsdl:tExtensibleDocumented\">"+
                          "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                        "</extension>"+
                    "</complexContent>"+
                 "</complexType>"+

                 "<complexType name=\"tBindingOperation\">"+
                    "<complexContent>"+
                        "<extension base=\"wsdl:tExtensibleDocumented\">"+
                            "<sequence>"+
                                "<element name=\"input\"  type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/>"+
                                "<element name=\"output\" type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/>"+
                                 "<element name=\"fault\"  type=\"wsdl:tBindingOperationFault\"   minOccurs=\"0\" maxOccurs = \"unbounded\"/>"+
                            "</sequence>"+
                            "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                        "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                    "<complexType name=\"tService\">"+
                    "<complexContent>"+
                        "<extension base=\"wsdl:tExtensibleDocumented\">"+
                            "<sequence>"+
                                "<element name = \"port\" type = \"wsdl:tPort\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"+
                            "</sequence>"+
                            "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                        "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                "<complexType name=\"tPort\">"+
                    "<complexContent>"+
                        "<extension base=\"wsdl:tExtensibleDocumented\">"+
                            "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>"+
                            "<attribute name=\"binding\" type=\"QName\" use=\"required\"/>"+
                        "</extension>"+
                    "</complexContent>"+
                "</complexType>"+

                "<attribute name=\"arrayType\" type=\"string\"/>"+
                "<attribute name=\"required\" type = \"boolean\"/>" +
            
                "<complexType name=\"tExtensibilityElement\" abstract = \"true\">"+
                    "<sequence/>"+
                    "<attribute ref=\"wsdl:required\" use=\"optional\"/>"+
                "</complexType>"+

           "</schema>";

}
