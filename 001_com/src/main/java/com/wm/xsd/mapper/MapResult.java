/*
 * Presents a finished mapping as an IResult by reading from a MapperContext: schemata, namespaces,
 * type names and schema URLs come from the context, successful is always true and getErrors always
 * null.
 */
package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.util.Hashtable;
import java.util.Vector;

public class MapResult implements IResult {

    MapperContext _context;

    MapResult(MapperContext context) {
        _context = context;
    }

    public boolean successful() {
        // always true for a MapResult
        return true;
    }
    
    public XSSchema[] getSchemata() {
        return _context.getSchemata();
    }
    

    public Namespaces getNamespaces() {
        return _context.getNamespaces();
    }


    public QName[] getTypeNamesForInputDocumentTypes() {
        return _context.getTypeNamesForInputDocumentTypes();
    }    


    public IData[] getErrors() {
        return  null;
    }


    public IData[] getWarnings() {
        // The context's warnings go into a new array sized to the Vector; a null Vector gives
        // null, an empty one an empty array.
        Vector warnings = _context._warnings;
        if (warnings == null) {
            return null;
        }
        IData[] wa = new IData[warnings.size()];
        warnings.copyInto(wa);
        return wa;
    }


    public Hashtable getSchemaURLs() {
        return _context.getSchemaURLs();
    }

}
