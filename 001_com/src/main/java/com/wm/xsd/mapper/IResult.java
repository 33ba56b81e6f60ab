package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.util.Hashtable;

/**
 * This interface provides access to the XSDMapper's results
 * 
 */
public interface IResult {

    /**
     * Sentinel object for null values; compare it by identity.
     */
    static public final Object NULL = new Object();

    /**
     * Tells whether the mapping was successful.
     *
     * @return a boolean value
     */
    public boolean successful();

    /**
     * fetches the Schemata (XSSchema[]) of the results of a successful mapping
     *
     * @return an array of XSSchemata
     */
    public XSSchema[] getSchemata();

    /**
     * fetches the Namespaces content of the mapping results
     *
     * @return a Namespaces content
     */
    public Namespaces getNamespaces();

    /**
     * fetches the list of QNames for the complexType names for the input document types.
     *
     * @return an array of complexType QNames, if available. Otherwise null.
     */
    public QName[] getTypeNamesForInputDocumentTypes();


    /**
     * fetches the possible errors of a failed mapping
     *
     * @return an array of error IDatas
     */
    public IData[] getErrors();

    /**
     * fetches the possible warnings of the mapping; if no warning is found, null is returned.
     *
     * @return an array of warning IDatas, if there is any; null otherwise
     */
    public IData[] getWarnings();



    /**
     * A mapping of XSID and the physical (file or URL) source of a schema.
     * Only those schemas which are physical sources are included in the map.
     * 
     * @return a Hashtable holding a mapping of a system ID and the associated source
     */
    public Hashtable getSchemaURLs();

}
