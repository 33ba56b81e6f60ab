package com.wm.lang.schema.xsd;

import com.wm.data.FixedData;
import com.wm.data.MInteger;

/**
 * Holds the info for each source XML (XSD File)
 * 
 */
public class XSDSource extends FixedData
{
    private int NAMESPACE = nextID();
    private int SOURCE = nextID();
    private int TYPE = nextID();
    private int URL = nextID();

    public static final int TYPE_GIVEN = 1;
    public static final int TYPE_INCLUDE = 2;
    public static final int TYPE_IMPORT = 3;
    /**
     * 20 is also what getType returns when no type has been set.
     */
    public static final int TYPE_UNKNOWN = 20;


    public static XSDSource create()
    {
        return new XSDSource();
    }

    private static Object[][] getSchema()
    {
        return new Object[][]
        {
            {"namespace", null},
            {"source", null},
            {"type", null},
            {"url", null}
        };
    }

    public XSDSource()
    {
        // Every instance gets a new table with all four fields null.
        super(getSchema());
    }


    /**
     * Creates an instance of the XSDSource.
     *
     * @param namespace  if imported, then this is the namespace being imported.
     * @param source  contents of the Schema XSD file
     * @param type  type of source XML
     * @param url  URL of the XSD
     */
    private XSDSource(String namespace, String source, int type, String url)
    {
        this();

        setNamespace(namespace);
        setSource(source);
        setType(type);
        setURL(url);
    }

    /**
     * creates an instance of this class
     *
     * @param namespace  if imported, then this is the namespace being imported.
     * @param source  contents of the Schema XSD file
     * @param type  type of source XML
     * @param url  URL of the XSD
     *
     * @return instance of this class
     */
    static XSDSource create(String namespace, String source, int type, String url)
    {
        return new XSDSource(namespace, source, type, url);
    }


    /**
     * creates an instance of this class without a namespace
     *
     * @param source  contents of the Schema XSD file
     * @param type  type of source XML
     * @param url  URL of the XSD
     * @return instance of this class
     */
    public static XSDSource create(String source, int type, String url)
    {
        return new XSDSource(null, source, type, url);
    }


    /**
     * Returns the namespace being imported if the source
     * happens to be an imported schema file.
     *
     * @return  namespace being imported for import schemas
     */
    public String getNamespace()
    {
        return (String) get(NAMESPACE);
    }

    /**
     * Returns the contents from the XSD file
     *
     * @return  contents from the XSD file.
     */
    public String getSource()
    {
        return (String) get(SOURCE);
    }

    /**
     *
     * @return TYPE_GIVEN, TYPE_INCLUDE, TYPE_IMPORT or TYPE_UNKNOWN
     */
    public int getType()
    {
        // Stored as an MInteger wrapper; an unset type yields TYPE_UNKNOWN rather than throwing.
        MInteger i = (MInteger) get(TYPE);

        if (i != null)
        {
            return i.intValue();
        }
        else
        {
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Returns the URL associated with the XSD
     *
     * @return  URL of the XSD
     */
    public String getURL()
    {
        return (String) get(URL);
    }

    /**
     * Sets the namespace associated with the element.
     * Applies only to imported schemas.
     *
     * @param namespace  namespace to be set.
     */
    public void setNamespace(String namespace)
    {
        set(NAMESPACE, namespace);
    }

    /**
     * Sets the contents for the XSD
     *
     * @param source  contents for the XSD
     */
    public void setSource(String source)
    {
        set(SOURCE, source);
    }

    /**
     * Sets the type of the XSD
     *
     * @param type XSD type
     */
    public void setType(int type)
    {
        set(TYPE, new MInteger(type));
    }

    /**
     * Sets the URL for the element.
     * From where the XSD was extracted.
     *
     * @param url  URL to be set.
     */
    public void setURL(String url)
    {
        set(URL, url);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(getHeader() + "\n\n");
        sb.append(getSource());
        sb.append("\n\n");

        return sb.toString();
    }

    private String getHeader()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(" ----- ");

        // TYPE_UNKNOWN and any other value print no label, only the dashes and the URL.
        switch (getType())
        {
        case TYPE_GIVEN:
            sb.append("GIVEN");
            break;
        case TYPE_IMPORT:
            sb.append("IMPORT namespace=");
            sb.append(getNamespace());
            break;
        case TYPE_INCLUDE:
            sb.append("INCLUDE");
            break;
        }

        // No space follows the dashes, so the result reads like " ----- GIVEN -----url = ...".
        sb.append(" -----");
        sb.append("url = " + getURL());

        return sb.toString();
    }

    //
    // two XSDs are equal if their contents are equal,
    // regardless of location.
    //
    public boolean equals(Object lhs)
    {
        if (lhs != null && lhs instanceof XSDSource)
        {
            XSDSource anotherSource = (XSDSource) lhs;

            // Throws NullPointerException when this source's text is null.
            return this.getSource().equals(anotherSource.getSource());
        }

        return super.equals(lhs);
    }
}
