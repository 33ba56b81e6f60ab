/*
 * Writes the wsdl:types section. CreateXSD produces the schema text for the context's messages,
 * and the message array it returns replaces the one in the context. Its warnings become context
 * warnings, and then import schemas built from each message's namespace/URL pairs are appended.
 * Any failure inside is rethrown as a WSDException that keeps only the original localized message.
 * The separateXSD flag is read once from a system property when the class is initialized.
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDException;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.xsd.coder.IXSDCoder;
import com.wm.xsd.coder.XSDCoderException;
import com.wm.xsd.coder.XSDCoderFactory;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.util.CreateXSD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Encapluates the process of converting types into wsdl source
 *
 */
public class TypesSrcBuilder extends SourceBuilders{
    
    static final boolean debug = false;
    static final String SCHEMA_OPEN = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
    
    static final String TYPE_OPEN = "<wsdl:types>";
    static final String TYPE_CLOSE = "</wsdl:types>";
    static final String SCHEMA_CLOSE = "</xsd:schema>";
    static final String INCLUDE_DEFAULT = "<xsd:include schemaLocation=\"{0}.xsd\"/>";
    
    /**
     * Set only when the class is initialized, so later changes to the property are not seen. Any
     * value other than "true" (in any letter case) gives false. WSDContext.packageWSD reads this
     * flag.
     */
    public static boolean separateXSD = 
        new Boolean(System.getProperty("watt.server.wsdl.separateXSD","false")).booleanValue();
    
    static void generate(WSDContext context)
    throws WSDException{
        int padding = 1;
        StringBuffer sb = context._wsdSrc;
        String src = Strings.cat(composePadding(padding),TYPE_OPEN);
        sb.append(src);
        Message[] msgs = context._msgs;
        
        try {
            padding++;
            
            IData coderResult = CreateXSD.generateXSD(msgs,context.getTypeNameUri(),8 );
            IDataCursor idc = coderResult.getCursor();
            // The context keeps the message array returned by the schema generation, and the
            // caller reads it back after this method, so it may differ from the array passed in.
            context._msgs = (Message[])IDataUtil.get(idc,"msgs");

            String xsd = IDataUtil.getString(idc, "xsd");

            IData[] mapWarnings = (IData[])IDataUtil.get(idc,"warnings");
            // A null warnings array means there is nothing to report; otherwise each entry
            // contributes its "warningMessage" string.
            if (mapWarnings != null)
                for (int i = 0; i < mapWarnings.length; i++){
                    IDataCursor wdc = mapWarnings[i].getCursor();
                    context.addWarning(IDataUtil.getString(wdc,"warningMessage"));
                }

            // The schema text comes before the import schemas inside the types element.
            sb.append(xsd);
        
            /*
            ** Generate import schema statements
            */
            String import_schemas = generateSchemaImports( context , 8 );
            
            sb.append( import_schemas );
            
        } catch (Exception e){
            // Only the localized message survives; the type and stack trace of the original
            // exception are lost.
            throw new WSDException(e.getLocalizedMessage());
        }
        padding--;
        sb.append(composePadding(padding));
        sb.append(TYPE_CLOSE);
        context.setWSDSrc(sb);
    }

 
    /**
     * Groups imports by the type-name URI of each message: each distinct URI gets one XSSchema,
     * which collects an xsd:import for every namespace/location pair of the messages that share
     * that URI. All schemas are then encoded with pretty-printing at the given indentation, and
     * the UTF-8 text is returned.
     */
    static String generateSchemaImports( WSDContext context , int initialpadding )
                                            throws IOException, XSDCoderException
    {
        String schema_imports = new String();
        Message[] msgs = context._msgs;
        // With no messages the result is an empty string, and no coder runs.
        if (msgs == null)
            return schema_imports;

        // Create HashMap for keeping track of schemas already created.
        //    key     = schema namespace
        //    value   = XSSchema
        //
        HashMap import_schemas = new HashMap(4); 
        
        // Create namespaces collection.
        //    key = name of namespace
        Namespaces namespaces = XSComponentFactory.createNamespaces();
                
        // Iterate through the messages generating its import statements
        for (int i=0; i < msgs.length; i++)
        {
            Vector xsd_url_array = msgs[i].getXSDUrlPairs();
            if (xsd_url_array != null)
            {
                for (int index=0; index < xsd_url_array.size(); index++)
                {
                    // String[] = { TARGETNAMESPACE , XSDURL }
                    String[] xsd_url = (String[])xsd_url_array.get(index);
       
                    // Create schema object(s)
                    //      - perform lookup in import_schema to see if there is an entry for the message's type namespace.
                    //        if none found create Schema object for the message's type namespace
                    Object schema_object = import_schemas.get(msgs[i].getTypeNameURI());
                    XSSchema schema = null;
                    // A message without a type-name URI gets no schema, so its pairs produce no
                    // imports.
                    if (schema_object == null)
                    {
                        String nameURI = msgs[i].getTypeNameURI();                        
                        if (nameURI != null)
                        {
                            Name schema_name = Name.create(nameURI);
                            if (schema_name != null)
                            {
                                schema = XSComponentFactory.createSchema(schema_name.toString());
                                import_schemas.put(nameURI,schema);
                                namespaces.put(schema_name,null);                                                                                                                        
                            }
                        }//namespace for import exists
                    }
                    else
                    {
                      // Set schema to the schema that has been found.
                      schema = (XSSchema)schema_object;
                    }
                    
                    if (schema != null)
                    {
                        // Add import statement for current import to the Schema
                        XSImport imprt = XSComponentFactory.createImport(Name.create(xsd_url[0]));
                        imprt.setSchemaLocation(xsd_url[1]);
                        
                        boolean duplicate_import = false;
                        
                        XSImport[] imports = schema.imports();
                        for (int x=0; x<imports.length; x++)
                        {
                            // An import is a duplicate only when both namespace and location
                            // match. The same namespace at another location is added again, for
                            // example namespace "urn:a" at "a1.xsd" and again at "a2.xsd".
                            if (imports[x].getNamespace().equals(imprt.getNamespace()) && imports[x].getSchemaLocation().equals(imprt.getSchemaLocation()))
                            {
                              duplicate_import = true;
                            }
                            
                        }
                        if (!duplicate_import)
                        {
                            schema.addImport( imprt );
                            // Add namespace even if it already exists just to carry out order that namespaces are referenced in messages
                            namespaces.put(imprt.getNamespace(),null);    
                        }                        
                    }//end if schema not null (schema created)
                }//End xsd_url inner loop                        
                
            }//xsd_url_array not null
        }//end msgs loop                    
        
        // Schemas are copied in HashMap iteration order, which is not tied to message order.
        XSSchema[] schemata = new XSSchema[ import_schemas.size() ];
        Iterator valueIterator = import_schemas.values().iterator();
        int index = 0;
        while (valueIterator.hasNext())
        {
            schemata[index] = (XSSchema) valueIterator.next();
            index++;
        }
        
        IXSDCoder coder = XSDCoderFactory.create( XSDCoderFactory.VERSION_1_0 );
        coder.setInitialPadding( initialpadding );
        coder.setMakeItPretty( true );        
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        
        coder.encode( stream, schemata, namespaces );
        // Decodes the encoder's bytes as UTF-8; a failure here surfaces as an IOException.
        schema_imports = stream.toString( "UTF8" );
        
        return schema_imports;
    }//end fcn 
}
