package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.resources.UtilExceptionBundle;
import com.wm.util.sort.Sortable;

import java.text.Collator;
import java.util.HashMap;

/**
 * QName provides a way to reference schema components by a compound
 * name consisting of the component's target namespace and local name.
 * QName is also used to refer to instances of XML elements and
 * attributes using the element's or attribute's namespace and local names.<p>
 * Please note: the namespace field may be null.
 *
 * @see QNameComparable
 */
public class QName implements IDataPortable, ValuesCodable, Showable, Sortable
{
	/**
	 * A HashMap of QName instances, keyed by ids composed from each
     * QName's ncName and xmlns.
	 */
	private static final HashMap	names	=	new HashMap(1000, 0.75f);

	/**
	 * A QName that marks the end of an iteration.
	 */
	public	static	final	QName	END = QName.create(null, "$");

	/**
	 * The "no namespace" uri.
	 */
	public static final Name NO_NAMESPACE = Name.create("http://www.webMethods.com/noNamespace/");

    // Members.
	Name	_xmlns;
	Name	_ncName;
	int		_hash;
	String	_id;

    /**
     * The xmlns (namespace) IData key.
     */
	public static final String KEY_QNAME_XMLNS		= "xmlns";

    /**
     * The ncName (NCName) IData key.
     */
	public static final String KEY_QNAME_NCNAME		= "ncName";
    
    /**
     * The namespace name key name.
     */
    private static final String KEY_NAMESPACE_URI = "namespace name";
    
    /**
     * The local name key name.
     */
    private static final String KEY_LOCAL_NAME = "local name";
    
	/**
	 * Constructs a QName.
	 */
	private QName(String xmlns, String ncName, String id, int hash)
	{
		// A null string gives a null Name here only if Name.create passes null through.
		// getNamespace, getAsData and size all allow for a null _xmlns or _ncName.
		this._xmlns		= Name.create(xmlns);
		this._ncName	= Name.create(ncName);
		this._id		= id;
		this._hash		= hash;
	}
    
	protected QName()
	{
	}

	/**
	 * Gets the namespace associated with this QName instance.
	 * @return		the namespace associated with this QName instance.
	 */
	public String getNamespace()
	{
		return this._xmlns != null ? this._xmlns.toString() : null;
	}

	/**
	 * Gets the name associated with this QName instance.
	 * @return		the name associated with this QName instance.
	 */
	public String getNCName()
	{
		return this._ncName != null ? this._ncName.toString() : null;
	}
    
    /**
     * Returns the namespace name.
     * @return the namespace name
     */
    public Name getNamespaceName()
    {
        return this._xmlns;
    }
    
    /**
     * Returns the local name.
     * @return the local name
     */
    public Name getLocalName()
    {
        return this._ncName;
    }

	/**
	 * Sets the QName from the values; ignored.
	 * @param	values		ignored.
	 */
	public void setValues(Values values)
	{
	}

	/**
	 * Gets the QName as Values.
	 */
	public Values getValues()
	{
        // Empty strings are written as null so that a name read back through create(Values) maps
        // to the same cache entry as a null namespace. getAsData, below, keeps empty strings
        // unchanged.
        Object[][] o = new Object[][]
        {
            { KEY_QNAME_XMLNS,  (this._xmlns != null && this._xmlns.toString().length() != 0) ? this._xmlns.toString() : null },
            { KEY_QNAME_NCNAME, (this._ncName != null && this._ncName.toString().length() != 0) ? this._ncName.toString() : null }
        };
		return new Values(o);
	}

	/**
	 * Sets the QName from the data; ignored.
	 * @param	values		ignored.
	 */
	public void setFromData(IData values)
	{
	}

	/**
	 * Gets the QName as data.
	 */
	public IData getAsData()
	{
        Object[][] o = new Object[][]
        {
                { KEY_QNAME_XMLNS,  this._xmlns != null ? this._xmlns.toString() : null },
                { KEY_QNAME_NCNAME, this._ncName != null ? this._ncName.toString() : null }
        };
		return IDataFactory.create(o);
	}

	/**
	 * Creates a QName from the data.
	 */
	public final static QName create(IData values)
    {
		if (values == null) return(null);
        IDataCursor ic = values.getCursor();
        // A missing key comes back as null, which becomes the text "null" inside the cache id. The
        // cursor is destroyed only after both values have been read.
        QName tmp = _create(IDataUtil.getString(ic, KEY_QNAME_XMLNS), IDataUtil.getString(ic, KEY_QNAME_NCNAME));
        ic.destroy();
		return(tmp);
	}

	/**
	 * Creates a QName from the values.
	 */
	public final static QName create(Values values)
    {
		if (values == null) return(null);
        IDataCursor ic = values.getCursor();
        QName tmp = _create(IDataUtil.getString(ic, KEY_QNAME_XMLNS), IDataUtil.getString(ic, KEY_QNAME_NCNAME));
        ic.destroy();
		return(tmp);
	}

	/**
	 * Creates a QName from the namespace and local name.
	 */
	public final static QName create(String xmlns, String ncName)
    {
		return _create(xmlns, ncName);
	}

	/**
	 * Creates a QName from the namespace and local name.
	 */
	public final static QName create(Name xmlns, Name ncName)
    {
		// Empty Name values are turned into null before the lookup. This makes create(Name, Name)
		// with an empty namespace share a cache entry with a null namespace, while create(String,
		// String) with "" builds a separate id such as "po#".
		return _create((xmlns != null && xmlns.toString().length() != 0) ? xmlns.toString() : null, (ncName != null && ncName.toString().length() != 0) ? ncName.toString() : null);
    }
    
	/**
	 * Creates a qualified name from a namespace.
	 * This function handles caching and reuse.
	 */
	private final static QName _create(String xmlns, String ncName)
    {
        // The id identifies the namespace qualified name and is the cache key.
		String id = ncName + '#' + xmlns;
		
		// Access to the shared cache is serialized, so two threads creating the same namespace and
		// local name always receive the same instance. Because each id is stored once and never
		// removed, the map only grows.
		synchronized (names)
        {
			QName	cached = (QName)names.get(id);
			if (cached == null)
            {
				// The hash is computed once from the id and kept with the instance, so hashCode
				// never has to recompute it. Equal ids give equal hashes, for example "po#null"
				// for a null namespace.
				int	hash = id.hashCode();
				cached = new QName(xmlns, ncName, id, hash);
				names.put(id, cached);
			}
			return cached;
		}
	}

	public String toString()
    {
		return this._id;
	}

	public boolean equals(Object lhs)
    {
		if (this == lhs) return(true);
		// Equality is handed to the other object only when it is a QNameComparable. Two distinct
		// QName instances are therefore unequal here, and sharing instances through the cache is
		// what makes identical names compare equal by identity.
		if ((lhs != null) && (lhs instanceof QNameComparable))
			return(lhs.equals(this));
		return(false);
	}

	/* Return the computed hash code; useful as hashtable keys.
     */
	public int hashCode()
    {
		return(this._hash);
	}
    
	/**
     * Gets a view.
	 */
	public Values getView()
	{
        // Unlike the other accessors, this dereferences both fields without a null check, so a
        // null namespace or local name throws a NullPointerException here.
        Object[][] o = new Object[][]
        {
            { KEY_NAMESPACE_URI,  this._xmlns.toString() },
            { KEY_LOCAL_NAME, this._ncName.toString() }
        };
		return new Values(o);
	}

    /**
     * Returns the QName for a string reference resolved in the context
     * of the specified node.
     * 
     * @param ref    a reference to a QName in the format [<em>&lt;prefix&gt;:</em>]<em>&lt;name&gt;</em>
     * @param node   the node context for the reference
     * @return  the QName, prefix already resolved to namespace
     * @throws WMDocumentException
     * @throws RuntimeException
     */
    public static final QName computeQName(String ref, ElementNodeBase node) throws WMDocumentException, RuntimeException
    {
        if (ref == null) return null;
        
        // compute the namespace of the reference
        int colon = ref.indexOf(':');
        String prefix = null, ncName = null;
        Name namespaceURI = null;
        
        if (colon > -1)
        {
            prefix = ref.substring(0, colon);
        }
        
        // When there is no colon, colon is -1 and the substring starts at 0, so the whole
        // reference becomes the local name. For "a:b" the prefix is "a" and the local name is "b".
        ncName = ref.substring(colon + 1, ref.length());        
        
        // compute the source namespace
        if (prefix != null)
        {
            Name composedPrefix = Name.create(prefix);
            NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(composedPrefix);
            if (ns != null)
            {
                namespaceURI = ns.getUri();
            }
            
            // A prefix that is not declared in scope is an error. An unprefixed reference instead
            // falls back to the default namespace, or to no namespace if there is none.
            if (namespaceURI == null)
            {
                throw new RuntimeException();
            }
        }
        else
        {
            NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(null);
            if (ns != null)
            {
                namespaceURI = ns.getUri();
            }
        }
        
        // Normalize the namespace (if necessary)
        if (namespaceURI == QName.NO_NAMESPACE)
        {
            namespaceURI = null;
        }
        
        // create the source abstract node reference
        return QName.create(namespaceURI, Name.create(ncName));
    }
    
    /**
     * @see Sortable#compare(Sortable, boolean, int)
     * 
     * @param cmp to compare to
     * @param reverse true is reverse sort, else normal
     * @param sort_by some sort criteria (unused)
     * @return the comparison weight of this versus the determined comparable
     */
    public int compare(Sortable cmp, boolean reverse, int sort_by)
    {
        // default is equal
        int result = 0;
        
        if (cmp instanceof QName)
        {
            QName anotherQName = (QName)cmp;
            
            Collator coll = Collator.getInstance();
            String origNamespace = this.getNamespace();
            String anotherNamespace = anotherQName.getNamespace();
            
            // A null namespace sorts before any non-null one. Local names are compared only when
            // the namespaces tie, and that comparison uses the default-locale Collator, so the
            // order depends on locale. A value that is not a QName always compares as equal (0).
            if (origNamespace == null && anotherNamespace == null)
                result = 0;
            else if (origNamespace != null && anotherNamespace == null)
                result = 1;
            else if (origNamespace == null && anotherNamespace != null)
                result = -1;
            else
                result = coll.compare(origNamespace, anotherNamespace);
            
            if (result == 0)
            {
                result = coll.compare(this.getNCName(), anotherQName.getNCName());
            }
            
            if (reverse)
            {
                // move right when below, invert 0 - result;
                result = 0 - result;
            }
        }
        return result;
    }
    
    /**
     * Returns the combined length of the namespace and local name.
     * @return the size
     */
    public int size()
    {
        // The final branch returning -1 can never be reached, because the four cases above cover
        // every null combination.
        if (_xmlns == null && _ncName == null) {
            return 0;
        }
        else if (_xmlns != null && _ncName == null) {
            return _xmlns.toString().length();
        }
        else if (_xmlns == null && _ncName != null) {
            return _ncName.toString().length();
        }
        else if (_xmlns != null && _ncName != null) {
            return _xmlns.toString().length() + _ncName.toString().length();
        }
        else {
            return -1;
        }
    }

	public static void main(String[] args)
    {
        QName q1 = QName.create("http://www.vendor.example/", "po");
        QName q2 = QName.create("http://www.partner.example/", "po");
        QName q3 = QName.create("http://www.vendor.example/", "po");
        QName q4 = QName.create("http://www.partner.example/", "invoice");
        System.out.println("q1 == q2 : " + q1.equals(q2));
        System.out.println("q2 == q3 : " + q2.equals(q3));
        System.out.println("q1 == q3 : " + q1.equals(q3));
        
        try {
            System.out.println(QName.validate("a", "b"));
            try {System.out.println(QName.validate("", ""));} catch (LocalizedException e) {System.out.println(e.getMessage());}
            try {System.out.println(QName.validate(null, ""));} catch (LocalizedException e) {System.out.println(e.getMessage());}
            try {System.out.println(QName.validate(null, null));} catch (LocalizedException e) {System.out.println(e.getMessage());}
            System.out.println(QName.validate(null, "b"));
            try {System.out.println(QName.validate("", "po"));} catch (LocalizedException e) {System.out.println(e.getMessage());}
            try {System.out.println(QName.validate("URIa", "5amount"));} catch (LocalizedException e) {System.out.println(e.getMessage());}
        } catch (LocalizedException e1)
        {
            e1.printStackTrace();
        }
        
        System.out.println(q1.toDisplayString());
        System.out.println(q2.toDisplayString());
        System.out.println(q3.toDisplayString());
        System.out.println(q4.toDisplayString());
        System.out.println(QName.create(null, "po").toDisplayString());
    }
    
    /**
     * Validates a qualified name.  The qualified name must have a
     * non-null, non-empty local name.
     * 
     * @param namespaceName the namespace name of the qualified name
     * @param localName the local name of the qualified name
     * @return true if the qualified name is valid
     * @throws LocalizedException if the local name is missing or invalid
     * according to the NCName rules, or the namespace name is empty
     */
    public static boolean validate(String namespaceName, String localName) throws LocalizedException
    {
        // Validation runs in a fixed order: null local name, then empty local name, then an empty
        // (non-null) namespace, then the NCName syntax. A null namespace is accepted.
        if (localName == null)
            throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME0, "");
        if (localName.length() == 0)
            throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME1, "");
        if (namespaceName != null && namespaceName.length() == 0)
            throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.EMPTY_NAMESPACE_NAME, "");
        
        boolean valid = NCName.validate(localName);
        if (!valid)
        {
            throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME2, "", localName);
        }
        
        return valid;
    }
    
    /**
     * Used if you want to display the a complete qualified name in a shortened
     * format for display purposes.
     * 
     * @return the display string
     */
    public String toDisplayString()
    {
        if (this._xmlns == null) return this._ncName.toString();
        return Strings.cat(this._ncName.toString()+" ", "{", this._xmlns.toString(), "}");
    }
}
