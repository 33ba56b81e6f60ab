/*
 * Turns the parts of a WSDL message into fields of one namespace record named
 * "ifcName:messageLocalName". A part with a built-in or any type becomes a single field through
 * getSimpleRecords. A part with another type goes to Converter.wsdlConvertFromType, and a part
 * referencing an element goes to Converter.wsdlConvert. Every call collects its outcome in the
 * instance's state: errors, warnings, used prefix/URI pairs, and newly made records placed at the
 * front of the caller's vector. One instance can serve many messages, and the getters return those
 * accumulated collections.
 */
package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.schema.conv.Converter;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.util.NCName;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

public class WSDUtil {
    static final boolean debug = false;
                
    /**
     * Each entry is the whole ERRORS value of one failed Converter call, not a single message.
     * Failures inside getSimpleRecords add nothing here.
     */
    Vector _errors = new Vector(10);
    Vector _warnings = new Vector(10);    
    /**
     * Stays null until the first result with a "usedPrefixURIPairs" entry. That first object is
     * kept, and later sets are passed to IDataUtil.merge along with it.
     */
    IData _usedURIPrefixPairs = null;
    NSSchema[]     _schemas; 
    /**
     * Owned by the caller. Every new record is inserted at index 0, so the most recent records
     * come first.
     */
    Vector         _nodesPersisted;
    
    public WSDUtil( NSSchema[] schemas, Vector nodes )
    {
        _schemas = schemas;
        _nodesPersisted = nodes;
    }
    
    /**
     * Handles a part that references an element (root is the element QName). genRecordsFromType
     * repeats the same result bookkeeping, so a change to one should be mirrored in the other.
     */
    private boolean genRecords( Namespace ns, NSPackage pkg, String ifcName,
                                String recordName, String partName, String attrPrefix,
                                QName root, boolean verbose, Locale locale, boolean useNCName ) throws Exception
    {
        boolean  isSuccessful = false;
        Values result   = Converter.wsdlConvert(ns, pkg, ifcName, recordName, 
                                                partName, attrPrefix, _schemas, 
                                                root, verbose, locale, useNCName);
      
                            
        isSuccessful = result.getBoolean(WSDLKeys.IS_SUCCESSFUL);
       
        if(!isSuccessful)
        _errors.addElement(result.get(WSDLKeys.ERRORS));
         
        NSRecord[] records = (NSRecord[]) result.get("NSRECORDS");
                
        
        if(records != null){
            
            // Inserting each record at index 0 reverses their order. For example, a result of [A,
            // B] leaves the vector starting B, A.
            for(int ind=0; ind < records.length; ind++){
            
                _nodesPersisted.insertElementAt(records[ind], 0); 
                
            }
        }
        
        if(result.containsKey(WSDLKeys.WARNINGS)){
            Object wrn = result.get(WSDLKeys.WARNINGS);
            if(wrn != null )
                _warnings.addElement(wrn);
        }
        
        if(result.containsKey("usedPrefixURIPairs")) {
            IData srcPairs = (IData) result.get("usedPrefixURIPairs");
            if(_usedURIPrefixPairs != null)
                IDataUtil.merge(srcPairs, _usedURIPrefixPairs);
            else
                _usedURIPrefixPairs = srcPairs;
                }
            
        
        return isSuccessful;
        
    }
    
    /**
     * Same as the element-based genRecords, except that root names a type and conversion goes
     * through wsdlConvertFromType.
     */
    private boolean genRecordsFromType( Namespace ns, NSPackage pkg, String ifcName,
                                        String recordName, String partName, String attrPrefix,
                                        QName root, boolean verbose, Locale locale, boolean useNCName ) throws Exception
    {
        boolean  isSuccessful = false;
        
        
        Values result   = Converter.wsdlConvertFromType(ns, pkg, ifcName, recordName, 
                                                            partName, attrPrefix, _schemas, 
                                                            root, verbose, locale, useNCName);
            
        isSuccessful = result.getBoolean(WSDLKeys.IS_SUCCESSFUL);
           
        if(!isSuccessful){
            _errors.addElement(result.get(WSDLKeys.ERRORS));    
        }
         
        NSRecord[] records = (NSRecord[]) result.get("NSRECORDS");
                
        
        if(records != null){
            
            for(int ind=0; ind < records.length; ind++){
            
                _nodesPersisted.insertElementAt(records[ind], 0); 
                
            }
        }
        
        if(result.containsKey(WSDLKeys.WARNINGS)){
            Object wrn = result.get(WSDLKeys.WARNINGS);
            if(wrn != null )
                _warnings.addElement(wrn);
        }
        
        if(result.containsKey("usedPrefixURIPairs")) {
            IData srcPairs = (IData) result.get("usedPrefixURIPairs");
            if(_usedURIPrefixPairs != null)
                IDataUtil.merge(srcPairs, _usedURIPrefixPairs);
            else
                _usedURIPrefixPairs = srcPairs;
                }
            
         
        return isSuccessful;

    }
    
    /**
     * If the record path already exists, the method returns true at once and changes nothing.
     * Otherwise it handles each part in turn. The return value is the outcome of the last part
     * that set it, so an earlier failure can be hidden, and a message with no parts gives false.
     * msg.getParts must not return null.
     */
    public boolean genRecords( Message msg, Namespace ns, NSPackage pkg,
                                String ifcName, String attrPrefix, boolean verbose, Locale locale ) throws Exception
    {
        boolean isRPC = msg.useSoapRpc();
        Part[] pa = msg.getParts();
        NSRecord genRecord = new NSRecord( ns );
        NSField field = null;
        String recordName = msg.getQName().getNCName(); 
        BuiltIns builtIns = BuiltIns.current();
    
        boolean isSuccessful = false;
        // For example, ifcName "a.b" with a message local name "Req" gives the path "a.b:Req".
        String pathName      = Strings.cat(ifcName,":",recordName);
        NSName nsName      = NSName.create(pathName);
        
        if(ns.nodeExists(nsName)) {
            return true;
        }
        
        for(int i = 0; i < pa.length; i++) {
            String name = pa[i].getName();            
            QName typeName = pa[i].getType();
            if ( typeName != null ) {
                // Built-in simple types and the any-type names need no schema drilling; they
                // become one field directly.
                if ( builtIns.containsKey(typeName) || Expression.ANY_TYPE_NAMES.contains(typeName) ) {                                        
                    // for rpc, the part name is decoded before it becomes a field name
                    if (isRPC)
                        name = NCName.decode(name);
                    
                    isSuccessful = getSimpleRecords(ns, nsName, name, pkg, typeName);
                } else {
                    // drill down the type and create field and records
                    
                    String nsuri = typeName.getNamespace();
                    // Compares by reference and maps the default namespace to no namespace before
                    // conversion. The element branch below does the same.
                    if (typeName.getNamespaceName() == W3CNamespaces.WEBM_DEFAULT_NAMESPACE){
                        typeName = QName.create(null, typeName.getLocalName());
                    }
                    
                    // isRPC is passed as the useNCName flag, tying NCName handling of names to the
                    // SOAP RPC style.
                    isSuccessful = genRecordsFromType(ns, pkg, ifcName, recordName, 
                                                        name, attrPrefix, 
                                                        typeName, verbose, locale, isRPC);
                }
            } else {
                QName elementName = pa[i].getElement();

                if (elementName != null) {
                    String nsuri = elementName.getNamespace();
                    if (elementName.getNamespaceName() == W3CNamespaces.WEBM_DEFAULT_NAMESPACE){
                        elementName = QName.create(null, elementName.getLocalName());
                    }
                    
                    isSuccessful =  genRecords(ns, pkg, ifcName, recordName,
                                                name, attrPrefix,
                                                elementName, verbose, locale, isRPC);                    
                }
                        
            }

            // Runs after every part that succeeds, so fields added by earlier parts are simply
            // flagged again. A later part with neither type nor element keeps the previous
            // isSuccessful value.
            if(isSuccessful) {
                // make all fields of the generated record optional and nillable
                NSNode node = ns.getNode(nsName);
                if(node != null) {
                    genRecord = (NSRecord) node;
                    NSField fields[] = genRecord.getFieldNodes();
                    for(int j=0; j<fields.length; j++) {
                        fields[j].setNillable(true);
                        fields[j].setOptional(true);
                    }
                }
            }
        }
      
        return isSuccessful;
    }
    
    /**
     * An any-type part becomes an object field with no content type; any other part becomes a
     * string field typed by its SimpleType. If no SimpleType can be made, the method returns false
     * before it touches a record. An existing record gets the field appended and returns true
     * without being added to _nodesPersisted.
     */
    boolean getSimpleRecords(Namespace ns, NSName nsName, String fieldName, NSPackage pkg, QName typeName) {
        NSRecord nsr=null;
        NSField nsf;
 
        if ( Expression.ANY_TYPE_NAMES.contains(typeName)){
            nsf= new NSField(ns,NSRecord.TYPE,fieldName,NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
        }else{
            nsf= new NSField(ns,NSRecord.TYPE,fieldName,NSField.FIELD_STRING, NSField.DIM_SCALAR);
            SimpleType st= SimpleTypeUtil.create(ns,typeName);
            if (st==null)
                return false;
            nsf.setContentType(st);
        }
        if(ns.nodeExists(nsName)){
            
            nsr = (NSRecord)ns.getNode(nsName);
             
            nsr.addField(nsf);

            return true;
        }else{
            nsr = new NSRecord(ns,null,NSField.DIM_SCALAR); 
            
            nsr.setPackage(pkg);
            
            nsr.setNSName(nsName);
            
            nsr.addField(nsf);
          
            try {
                boolean isRegistered  = ns.registerRecord(nsr);
    
                // This runs whether registerRecord answered true or false. If registerRecord
                // throws, the record is never added here and false is returned.
                _nodesPersisted.insertElementAt(nsr,0);
               
                return isRegistered;
            }catch(Exception e){
                return false;
            }
        }
    }

    /**
     * Returns the live vector, not a copy, so later genRecords calls keep adding to what the
     * caller holds.
     */
    public Vector getErrors()
    {
        return(_errors);
    }

    public Vector getWarnings()
    {
        return(_warnings);
    }

    public IData getUsedURIPrefixPairs()
    {
        return(_usedURIPrefixPairs);
    }
}
