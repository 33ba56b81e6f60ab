package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSTypeDefinition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * What a mapping builds up: one schema per namespace, the namespaces and their prefixes, the
 * type names given (to documents, arrays and simple types) and the warnings and errors.
 */
public class MapperContext
{
    /** the prefix asked for when a namespace needs one (numbered as it is taken) */
    public static final String DEFAULT_PREFIX = "ns";

    Stack _currentSchema = new Stack();
    Namespaces _namespaces = XSComponentFactory.createNamespaces();
    /**
     * All three tables are keyed by the string key + "#" + dim. A key whose toString is "a:doc"
     * with dim 2 is stored as "a:doc#2". Distinct keys with the same toString share an entry.
     */
    HashSet _typeNames = new HashSet();
    Vector _warnings;
    Vector _errors;
    private final LinkedHashMap schemata = new LinkedHashMap();
    private final HashMap complexTypes = new HashMap();
    private final HashMap arrayTypes = new HashMap();
    private final HashMap simpleTypes = new HashMap();
    private final Vector inputTypeNames = new Vector();

    public static MapperContext create()
    {
	return new MapperContext();
    }

    public void addComplexTypeQName(Object key, QName typeName, int dim)
    {
	// A later name for the same key and dim replaces the earlier one.
	complexTypes.put(key + "#" + dim, typeName);
    }

    public QName getComplexTypeQName(Object key, int dim)
    {
	return (QName)complexTypes.get(key + "#" + dim);
    }

    public void setSimpleTypeArrayQName(QName item, QName array, int dim)
    {
	arrayTypes.put(item + "#" + dim, array);
    }

    public QName getSimpleTypeArrayQName(QName item, int dim)
    {
	return (QName)arrayTypes.get(item + "#" + dim);
    }

    public void putSimpleTypeQName(QName name, QName nominated)
    {
	simpleTypes.put(name, nominated);
    }

    public QName getSimpleTypeQName(QName name)
    {
	return (QName)simpleTypes.get(name);
    }

    public void addError(XSDMapperException e)
    {
	// Made on the first error only, so getErrors can tell "none" apart.
	if (_errors == null)
	    _errors = new Vector();
	_errors.addElement(IDataFactory.create(new Object[][] { { "errorMessage", e.getLocalizedMessage() } }));
    }

    public void addWarning(LocalizedMessage m)
    {
	if (_warnings == null)
	    _warnings = new Vector();
	// Text is taken in the default locale when the warning is added, not when it is read.
	_warnings.addElement(IDataFactory.create(new Object[][] { { "warningMessage", m.getLocalizedMessage(java.util.Locale.getDefault()) } }));
    }

    /** @return the schema of namespace ns (null: none), made when it is not there. */
    public XSSchema getSchema(String ns)
    {
	// Null and "" share one entry. Whichever arrives first becomes the schema's target namespace.
	String key = ns == null ? "" : ns;
	XSSchema s = (XSSchema)schemata.get(key);
	if (s == null) {
	    s = XSComponentFactory.createSchema(ns);
	    schemata.put(key, s);
	    // Only a non-null namespace gets a prefix. It asks for "ns", so the first gets "ns", the
	    // next "ns1".
	    if (ns != null)
		_namespaces.put(Name.create(ns), DEFAULT_PREFIX);
	}
	return s;
    }

    public XSSchema[] getSchemata()
    {
	return (XSSchema[])schemata.values().toArray(new XSSchema[schemata.size()]);
    }

    public Namespaces getNamespaces()
    {
	return _namespaces;
    }

    /** @return for each namespace the file its schema would be written to: prefix.xsd. */
    public Hashtable getSchemaURLs()
    {
	Hashtable urls = new Hashtable();
	for (Iterator it = schemata.keySet().iterator(); it.hasNext();) {
	    String ns = (String)it.next();
	    // The "" key, and a namespace without a prefix, both map to "no-tns.xsd". Prefix "ns1"
	    // maps to "ns1.xsd".
	    Name prefix = ns.length() == 0 ? null : _namespaces.getPrefix(Name.create(ns));
	    urls.put(ns, prefix == null ? "no-tns.xsd" : prefix + ".xsd");
	}
	return urls;
    }

    public void addGlobleTypesToSchema(QName name, XSTypeDefinition type)
    {
	// Goes to the schema of the name's own namespace, made if it is not there yet.
	getSchema(name.getNamespace()).addTypeDefinition(name, type);
    }

    public void addGlobleElementToSchema(QName name, XSElement element)
    {
	getSchema(name.getNamespace()).addElement(name, element);
    }

    public void addGlobleAttrToSchema(QName name, XSAttribute attribute)
    {
	getSchema(name.getNamespace()).addAttribute(name, attribute);
    }

    public void addImportToCurrentSchema(XSImport imp)
    {
	// Does nothing when no schema is current.
	if (!_currentSchema.isEmpty())
	    ((XSSchema)_currentSchema.peek()).addImport(imp);
    }

    public Name getCurrentSchemaNS()
    {
	// Null when no schema is current.
	return _currentSchema.isEmpty() ? null : Name.create(((XSSchema)_currentSchema.peek()).getTargetNamespace());
    }

    /** Declares prefix for uri (a field named prefix:name asked for it). */
    public void addNamespace(Name uri, String prefix, String fieldName)
    {
	// The first prefix declared for uri wins. A taken prefix is numbered, so the field's own
	// prefix may not be the one used.
	_namespaces.put(uri, prefix);
    }

    public void addTypeNameForInputDocumentType(QName name)
    {
	// The slot is kept for a null name, so entry i always matches the i-th input.
	inputTypeNames.addElement(name == null ? IResult.NULL : name);
    }

    public QName[] getTypeNamesForInputDocumentTypes()
    {
	QName[] q = new QName[inputTypeNames.size()];
	for (int i = 0; i < q.length; i++)
	    q[i] = inputTypeNames.elementAt(i) instanceof QName ? (QName)inputTypeNames.elementAt(i) : null;
	return q;
    }

    public boolean isFromW3CSchemaNS(Name ns)
    {
	// A null namespace is compared as "".
	String s = ns == null ? "" : ns.toString();
	return s.equals(MapperConstants.SCHEMA_REC_10) || s.equals(MapperConstants.SCHEMA_10_2000)
	    || s.equals(MapperConstants.SCHEMA_08_2000) || s.equals(MapperConstants.SCHEMA_1999);
    }

    /** Drops the schemas that hold nothing. */
    public void removeBogusSchemata()
    {
	// The iterator's remove is needed; removing through the map while iterating would fail.
	// Schemas with only imports go too.
	for (Iterator it = schemata.values().iterator(); it.hasNext();)
	    if (((XSSchema)it.next()).isEmpty())
		it.remove();
    }

    /** Drops the complex types made to wrap the input document types. */
    public void removeWrapperComplexTypesForInputDocumentTypes()
    {
	// Null slots are skipped. getSchema may create a schema just to remove from it, and the sweep
	// that follows drops it again.
	QName[] names = getTypeNamesForInputDocumentTypes();
	for (int i = 0; i < names.length; i++)
	    if (names[i] != null)
		getSchema(names[i].getNamespace()).removeTypeDefinition(names[i]);
	removeBogusSchemata();
    }

    public IData[] getErrors()
    {
	// Null, not an empty array, when no error was added.
	if (_errors == null)
	    return null;
	IData[] e = new IData[_errors.size()];
	_errors.copyInto(e);
	return e;
    }
}
