package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * WSDComponent is  the top level component in hierarchy
 */
public abstract class WSDComponent implements WSDLKeys {
    String _comment;
    
    public abstract int getComponentType();
    
    public abstract QName getQName();
    
    /**
     *  Unlike other features under WSD component, name property can be null, e.g., in operation,
     * existence of qName brings the same power as name (both are unique in the scope) if two
     * coexist the name can be ignored.
     */
    public abstract String getName();
    public abstract boolean hasQName();
    
    /*
     * extendedElement typically has no name, represented by QName
     */
    public ExtendedElement getExtendedElement(QName qName){
        return null;
    }
     
    public void setExtendedElement(ExtendedElement ee){
    }
    
    public String getComment(){
        return _comment;
    }
    
    public void setComment(String cmt){
        _comment = cmt;
    }
    
    /**
     * Returns null, not an empty vector, for a null or zero-length array; null elements are
     * skipped and order is kept.
     */
    public static Vector toVector( Object[] oa )
    {
        Vector vec = new Vector();
        if(oa == null || oa.length <= 0)
            return null;
    
        for(int i = 0; i<oa.length; i++)
            if(oa[i] != null)
                vec.addElement(oa[i]);
        return vec;
    }
    
    /**
     * Returns null for a null or empty array. Components without a QName are left out, and with
     * duplicate QNames the last one wins.
     */
    public static Hashtable toHashtable(WSDComponent[] oa)
    {
        Hashtable ht = new Hashtable();
        QName qn = null;
        if(oa == null || oa.length <= 0)
            return null;
        for(int i = 0; i < oa.length; i++)
            if(oa[i] != null) {
                qn = oa[i].getQName();
                if(qn != null)
                    ht.put(qn, oa[i]);
            }
        return ht;
    }
    
    /**
     * The target array must be at least as long as the table; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void hashCopyInto( Hashtable hash, Object[] oa )
    {
        Enumeration enumvar = hash.elements();
        int i = 0;
        while( enumvar.hasMoreElements() ) {
            oa[i] = enumvar.nextElement();
            i++;
        }
    }
}
