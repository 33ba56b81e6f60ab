/*
 * Holds the shared state that the source builders read and update while one WSDL is generated.
 * That state is the growing source buffer, a map from namespace URI to prefix, the target
 * namespace, the message array and any XSD data produced separately. Each URI keeps its first
 * prefix, and generated prefixes are numbered from a per-context counter. packageWSD builds the
 * final IData: it starts from the workspace's packaged results and adds a file name and the source
 * text. When separate XSDs are enabled and present, it either attaches the XSD data or merges the
 * XSD errors.
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.WSDWorkspace;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The context object used by all of the src builders.
 * This includes everything needed to transform a symbol table into the wsdl source
 *
 */

class WSDContext 
    extends WSDWorkspace
    implements WSDLKeys {
    private static final boolean debug = false;

    static final int PADDING = 1;
    private int _nextID = 1;
    static final String PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = "wsdns";
    //used for generating namespace names (ie wsdns1)
    
    
    private Hashtable _namespaceDecls;

    /**
     * Builders append here and may pass back a different buffer through setWSDSrc, so read the
     * current field instead of keeping an old reference.
     */
    StringBuffer _wsdSrc;
    
    Vector _xsdURLs;
    IData _xsd;
    private Name _targetNS;
    /**
     * Counter for generated prefixes; it advances only when a generated prefix is handed out.
     */
    private int _nextPrefix = 1;
    boolean _importDefault;
    /**
     * Base of the file name in packageWSD: "default" gives "default.wsdl".
     */
    String _defName = "default";
    Message[] _msgs;
    int _nextIndex = 1;
    
    WSDContext(){
        super();
        _namespaceDecls = new Hashtable(11);
        _wsdSrc = new StringBuffer();
        _xsdURLs = new Vector();
        _importDefault = false;
        
    }
    String getName(){
        return _defName;
    }
    
    void setName(String name){
        _defName = name;
    }
    
            
    void setWSDSrc(StringBuffer sb){
        _wsdSrc = sb;
    }
    
    /**
     * returns the prefix declared for the namespace uri, adding a new
     * generated prefix to the context if the URI is not already in there
     * 
     * @param uri   namespace uri
     */   
    String createNamespacePrefix(Name uri){
        return createNamespacePrefix(uri, null);
    }

    /**
     * An existing mapping for the URI always wins over the preferred prefix. Otherwise the
     * preferred prefix is used unless another URI already maps to it; failing that, a generated
     * name is used. With the counter at 1, the first generated name is wsdns1 and the next is
     * wsdns2.
     */
    String createNamespacePrefix(Name uri, Name preferredPrefix){
        Name prefix = (Name)_namespaceDecls.get(uri);
        if (prefix == null){
           // check for a duplicate of the preferred prefix
           if (preferredPrefix != null && !isValueInHash(_namespaceDecls, preferredPrefix) ) {
           		prefix = preferredPrefix;
           } else {
                prefix = Name.create(PREFIX_FOR_GENERATED_NAMESPACE_PREFIX + Integer.toString(_nextPrefix++));
           }
            _namespaceDecls.put(uri,prefix);
        }
        
        return prefix.toString();
    }
    
    /**
     * Linear scan of the map's values, compared with equals.
     */
    private static boolean isValueInHash(Hashtable ht, Object value) {
    	Enumeration e = ht.elements();
    	while (e.hasMoreElements()) {
    		Object object = e.nextElement();
    		if (value.equals(object)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Replaces any prefix already recorded for the URI, unlike createNamespacePrefix, which keeps
     * the first one.
     */
    void addNamespaceDeclaration(Name uri, Name prefix){
        _namespaceDecls.put(uri,prefix);
    }
    
    
            
    String getNamespacePrefix(Name uri){        
        Name prefix = (Name)_namespaceDecls.get(uri);
        return (prefix != null) ? prefix.toString() : null;
    }
    
    Name getTargetNS(){
        return _targetNS;
    }
    
    void setTargetNS(Name ns){
        _targetNS = ns;
    }
    
    /**
     * Each element of _xsdURLs must be a Vector, or the cast throws ClassCastException.
     */
    Vector[] getXSDUrls(){
        if (_xsdURLs != null){
            Vector[] urls = new Vector[_xsdURLs.size()];
            for (int i = 0; i < urls.length; i++){
                urls[i] = (Vector)_xsdURLs.elementAt(i);
            }
            return urls;
        }
        return null;
    }
    
    Hashtable getNSDecls(){
        return _namespaceDecls;
    }
    
    IData packageWSD(){
        IData data = packageResults();
        IDataCursor idc = data.getCursor();
        String fileName = Strings.cat(this.getName(),".wsdl");
        IDataUtil.put(idc,"url",fileName);
        String src = _wsdSrc.toString();
        IDataUtil.put(idc,"source",src);
        
        //re: separate XSDs
        if (TypesSrcBuilder.separateXSD && _xsd != null){

            
            IDataCursor xsdCursor = _xsd.getCursor();
            
            /*
             * determine if successful
             */
            
            boolean isSuccessful = false;
            // The XSD success flag may be a Boolean or a String; a missing or other value counts
            // as failure.
            Object o = IDataUtil.get( xsdCursor, "isSuccessful" );
            if ( o instanceof Boolean ){
                isSuccessful = ( (Boolean) o ).booleanValue( );
            }else if ( o instanceof String  ){
                isSuccessful = new Boolean(o.toString()).booleanValue();
            }
            if (!isSuccessful){
                IDataUtil.put(idc,"isSuccessful","false");
                if (idc.first("isSuccessful")){
                    idc.setValue("false");
                }

                /*
                 * cocatenate the XSD's and the WSD errors
                 */
                 
               Values[] xsdErrors = (Values[])IDataUtil.get(xsdCursor,"errors");
               Values[] wsdErrors = (Values[])IDataUtil.get(idc,"errors");
                // With no WSD errors the XSD error array is used as it is. Otherwise WSD errors
                // come first and XSD errors follow, so 2 WSD errors and 3 XSD errors give an array
                // of 5.
                if (wsdErrors == null){
                    IDataUtil.put(idc,"errors",xsdErrors);
                } else { 
                    //concatenate the 2 error arrays
                    int len = xsdErrors.length + wsdErrors.length;
                    Values[] errors = new Values[len];
                    System.arraycopy(wsdErrors,0,errors,0,wsdErrors.length);
                    System.arraycopy(xsdErrors,0,errors,wsdErrors.length,xsdErrors.length);
                    IDataUtil.put(idc,"errors",errors);
                }
            } else {
                /*
                * package XSD if successful
                */
                IDataUtil.put(idc,"type-xsd",_xsd);
            }
            xsdCursor.destroy();
        }
        
        idc.destroy();
        
        return data;
    }
    
    /**
     * Uses the type-name URI of the first message, or of the second message when the first has
     * none. Returns null when there are no messages or neither of those two has a URI; later
     * messages are never checked.
     */
    Name getTypeNameUri(){
        Name uri = null;
        if (_msgs != null && _msgs.length > 0){
            String nameURI = _msgs[0].getTypeNameURI();
            if (nameURI == null && _msgs.length > 1){
                nameURI = _msgs[1].getTypeNameURI();	
            }
            if (nameURI != null){
                uri = Name.create(nameURI);
            }
        }
        return uri;
    }
    
}
