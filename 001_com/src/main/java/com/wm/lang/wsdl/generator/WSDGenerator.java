package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.util.Name;

/** 
 * This is the main class for the WSD Generator.
 * It accepts an internal WSD object model and returns
 * a IData cursor with the associated WSID.
 *
 *
 *   From the WSDL Spec
 *
 *   def   ::= '<definitions'  name? targetNamespace? '>'
 *  types? message* (folder | portType)* binding* service*
 *         extendedElement*  '</definitions>'
 *
 *       types ::=  '<wsdl:types>'
 *             (extendedElement | documentation | schematype)*
 *                           '</wsdl:types>'
 *
 *   Each Namespace used in a WSDL must have an associated prefix
 *   This pakckage attempts to use prefixes that were passed in in
 *   the WSD object model, and also create own's as needed.
 *
 */
public class WSDGenerator
    implements WSDLKeys{
    /**
     * generates IData that contains the WSDL and any associated types where appropriate
     * 
     * @param wsd   a syntax object model for the WSD to genes
     * @return IData representing the WSD and associated types
     * @throws WSDException 
     */
    public IData generate(WSD wsd)
    throws WSDException {
    WSDContext context = new WSDContext();
        this.generate(wsd,context);
        return context.packageWSD();
    }
    
    static void generate(WSD wsd, WSDContext context)
    throws WSDException {
                
        Binding[] bindings = wsd.getBindings();
        Service[] svcs = wsd.getServices();
        Folder[] folders = wsd.getFolders();
        Message[] msgs = wsd.getMessages();
        Name uri;
        Name prefix;
        
        String targetNS = wsd.getTargetNamespace();
        if (targetNS == null){
            // A missing target namespace is treated as NULLNS, which is then replaced by the
            // default namespace below.
            targetNS = SourceBuilders.NULLNS;
        }
        uri = Name.create(targetNS);
        prefix = Name.create("tns");
        if (!targetNS.equals(SourceBuilders.NULLNS)){    
                   
            // "tns" always names the target namespace; other builders write references as "tns:"
            // names.
            context.addNamespaceDeclaration(uri,prefix);
        } else {
            /*
             * here if the targetNS equals NULLNS
             * we require a target as all names must be fully qualified
             * the wm default namespace is used.
             */
            uri = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
            context.addNamespaceDeclaration(uri,prefix);
        }
        context.setTargetNS(uri);
        
        //add nsuris/prefixes
        context.addNamespaceDeclaration(WSDL_NSURI,WSDL_PREFIX);
        context.addNamespaceDeclaration(SOAP_NSURI,SOAP_PREFIX);
        context.addNamespaceDeclaration(HTTP_NSURI,HTTP_PREFIX);
        context.addNamespaceDeclaration(MIME_NSURI,MIME_PREFIX);
        
        // Re-adding the WSDL namespace just rewrites the same entry.
        context.addNamespaceDeclaration(WSDL_NSURI,WSDL_PREFIX);
        context.addNamespaceDeclaration(SCHEMA_REC_NS, Name.create("xsd"));
        
        /*
        ** First, set name for each of the PortType folders (for later use in processing)
        */
        for (int i = 0; i < folders.length; i++)
        {
            // Port type names are set before any source is written because messages and bindings
            // refer to them.
            PortTypeSrcBuilder.setName(folders[i],context);        
        }
        
        /**
         * write out types
         */
        if (msgs != null){
            context._msgs = msgs;
            TypesSrcBuilder.generate(context);
            msgs = context._msgs;   //get the possibly renamed messages
                 
                        
            /*
             * write out messages
             */
            
            for (int i = 0; i < msgs.length; i++){
                MessageSrcBuilder.generate(msgs[i],context);
            }
        }
              
        /**
         * write out port types
         */
        
        for (int i = 0; i < folders.length; i++){
            PortTypeSrcBuilder.generate(folders[i],context);
        }
        
        /*
         * write out bindings
         */
        
        for (int i = 0; i < bindings.length; i++){
            BindingSrcBuilder.generate(bindings[i],context);
            
        }
        
        /*
         * write out services
         */
        
        for (int i = 0; i < svcs.length; i++){
            ServiceSrcBuilder.generate(svcs[i],context);
            
        }
        // The definition is generated last, after every namespace has been declared by the other
        // builders.
        DefinitionSrcBuilder.generate(wsd,context);
    }
 }
