package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SymbolSpace;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.DatatypeRef;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.tx.Translator;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.QuickSort;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A namespace node holding a schema: its attributes, elements and types.
 */
public class NSSchema extends NSNode implements ValuesCodable, Schema, Destroyable, Showable
{

    // public static final data members

    /**
    * The string that represents the node type.
    */
    public static final String TYPE_KEY = "schema";

    /**
    * The node type of this node.
    */
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    // package level public data members

    /**
    * Message templates.
    */
    static final String MESSAGE_NAME_COLLISION= "Name collision (s)";

    // protected data members

    /**
     * The name of the schema.
     */
    String _name;

    /**
     * The target namespace for the schema.
     */
    String _targetNS;

    /**
     * A table of attributes in this schema.
     */
    Hashtable _attributes;

    /**
     * A table of elements in this schema.
     */
    Hashtable _elements;

    /**
     * A table of types in this schema.
     */
    Hashtable _types;


    /**
     * The identification of the internal type it represents.
     */
    int _internalType;

    /**
     * Indicates this schema is in the registry.
     *
     */
    boolean _registered;

    /**
     * Indicates this schema is not in the namespace.
     */
    boolean _transient;

    /**
     * Namespace prefixes
     */
    IData _uriReferencePrefixPairs;

    // keys for iDataCodable
    // adds to nodes's keys

    public static final String KEY_NSS_NAME = "name";
    public static final String KEY_NSS_TARGETNS = "targetNamespace";
    public static final String KEY_NSS_ATTRIBUTES = "attributes";
    public static final String KEY_NSS_ELEMENTS = "elements";
    public static final String KEY_NSS_TYPES = "types";
    public static final String KEY_NSS_CONTENTTYPE = "contentType";
    public static final String KEY_NSS_URI_REFERENCE_PREFIX_PAIRS = "uriReferencePrefixPairs";

    // constructors
    /**
     * This constructor is used internally in a Namespace to instantiate
     * this node from collection data stored in the NSResources
     * store.
     *
     * @param ns the enclosing namespace that contains the node
     * @param values the codable object representing the node
     */
    NSSchema(Namespace ns, IData values)
    {
        super(ns, values);
    }

    /**
     * This constructor is used internally in a Namespace to instantiate
     * this node from collection data stored in the NSResources
     * store.
     *
     * @param ns the enclosing namespace that contains the node
     * @param values the codable object representing the node
     */
    NSSchema(Namespace ns, Values values)
    {
        super(ns, (IData)values);
    }


    /**
     * Establishes base name.
     * @param ns Namespace in which this schema exists.
     * @param nsPkg Package that holds this schema.
     * @param nsName Name of this schema node.
     */
    protected NSSchema(Namespace ns, NSPackage nsPkg, NSName nsName)
    {
        super(ns, nsPkg, nsName, TYPE);

        // The three tables start with capacity 11 and grow as components are added.
        _attributes = new SymbolSpace(this, 11); // Initialize capacity
        _elements = new SymbolSpace(this, 11);
        _types = new SymbolSpace(this, 11);
    }


    /**
     * Establishes intentional name reference
     * @param ns Namespace in which this schema exists.
     * @param name Intentional schema name.
     */
    protected NSSchema(Namespace ns, String name)
    {
        // This form holds only a name: no package, no node name and no component tables.
        super(ns, (NSPackage)null, (NSName)null, TYPE);
        _name = name;
    }


    // public instance methods

    /**
     * Returns the base name of this schema.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Returns the type of this node.
     */
    public int getType()
    {
        return 3;
    }


    /**
     * Returns the target namespace of this schema.
     */
    public String getTargetNamespace()
    {
        return _targetNS;
    }


    /**
    * Returns true if this schema contains the specified attribute.
    * @param attributeName The attribute name for which you want information.
    * @return true if the schema contains the specified attribute; otherwise, false.
    */
    public boolean containsAttribute(String attributeName)
    {
        if (attributeName == null)
		{
			return false;
		}
        if (_attributes.containsKey(attributeName))
		{
			return true;
		}
		else
        {
			return false;
		}
    }

    /**
    * Returns true if this schema contains the specified element.
    * @param elementName The element name for which you want information.
    * @return true if the schema contains the specified element; otherwise, false.
    */
    public boolean containsElement(String elementName)
    {
        if (elementName == null)
		{
			return false;
		}
        if (_elements.containsKey(elementName))
		{
			return true;
		}

        return false;
    }

    /**
    * Returns true if this schema contains the specified type.
    * @param typeName The type name for which you want information.
    * @return true if the schema contains the specified type; otherwise, false.
    */
    public boolean containsType(String typeName)
    {
        if (typeName == null)
		{
			return false;
		}
        if (_types.containsKey(typeName))
		{
			return true;
		}

        return false;
    }

    /**
     * Determines if the schema contains a simple type.
     *
     * @param simpleTypeName the simple type name
     * @return true if the schema contains the simple type; otherwise, false.
     */
    public boolean containsSimpleType(String simpleTypeName)
    {
        if (simpleTypeName == null)
		{
			return false;
		}

        if (_types.containsKey(simpleTypeName))
        {
            // 1 identifies a simple type
            if (((ContentType) _types.get(simpleTypeName)).getType() == ContentType.SIMPLE)
			{
				return true;
			}
        }

        return false;
    }

    /**
     * Determines if the schema contains a complex type.
     *
     * @param complexTypeName the complex type name
     * @return true if the schema contains the complex type; otherwise, false.
     */
    public boolean containsComplexType(String complexTypeName)
    {
        if (complexTypeName == null)
		{
			return false;
		}
        if (_types.containsKey(complexTypeName))
        {
            // 2 identifies a complex type
            if (((ContentType) _types.get(complexTypeName)).getType() == ContentType.COMPLEX)
			{
				return true;
			}
        }
        return false;
    }

    /**
    * Returns true if a schema registered under this schema's target namespace
    * contains the named component.
    * @param ncname The component name.
    * @param type 1 for elements, 2 for attributes, 3 for types.
    * @return true if the component is found in the target namespace.
    */
    public boolean containsInTargetNamespace(String ncname,int type)
    {
        // transient schemas are never checked against the target namespace
        if (_transient)
		{
			return false;
		}
        else if (_targetNS != null)
        {
            return containsInTargetNamespace(getNamespace(), _targetNS, ncname, type);
        }
        else
		{
			return false;
		}

    }

    public static final boolean containsInTargetNamespace(Namespace ns, String targetNS, String ncname, int type)
    {
        if (targetNS == null)
		{
			return false;
		}

        NSName[] qnames = SchemaRegistry.resolve(targetNS);
        if (qnames == null)
		{
			return false;
		}

        boolean result = false;
        // Stops at the first schema registered under the namespace that holds the name; nodes that
        // are missing or not schemas are skipped.
        for (int i = 0; i < qnames.length; i++)
        {
            NSNode node = ns.getNode(qnames[i]);
            if (node != null)
            {
                // first check to see if this node is a schema
                if (node.getNodeTypeObj().equals(NSSchema.TYPE))
                {

                    // then check to see if the schema contains the specified component
                    Schema nss = (Schema) node;
                    // Type codes: 1 checks elements, 2 attributes, 3 types; any other value leaves
                    // result false.
                    switch (type)
                    {
                        case 1 :
                            result = nss.containsElement(ncname);
                            break;
                        case 2 :
                            result = nss.containsAttribute(ncname);
                            break;
                        case 3 :
                            result = nss.containsType(ncname);
                            break;
                    }
                }
            }
            if (result)
			{
				break;
			}
            }
        return result;
    }

    private String lookupInTargetNamespace(String ncname,int type)
    {
        // transient schemas are never checked against the target namespace
        if (_transient)
		{
			return null;
		}
        else if (_targetNS != null)
		{
			return lookupInTargetNamespace(getNamespace(), _targetNS, ncname, type);
		}
        else
		{
			return null;
		}
    }

    private static final String lookupInTargetNamespace(Namespace ns, String targetNS, String ncname, int type)
    {
        if (targetNS == null)
		{
			return null;
		}

        NSName[] qnames = SchemaRegistry.resolve(targetNS);
        if (qnames == null)
		{
			return null;
		}

        boolean result = false;
        // Same search as containsInTargetNamespace, but returns the name of the first schema
        // holding the component, or null when none does.
        for (int i = 0; i < qnames.length; i++)
        {
            NSNode node = ns.getNode(qnames[i]);
            if (node != null)
            {
                // first check to see if this node is a schema
                if (node.getNodeTypeObj().equals(NSSchema.TYPE))
                {

                    // then check to see if the schema contains the specified component
                    Schema nss = (Schema) node;
                    switch (type)
                    {
                        case 1 :
                            result = nss.containsElement(ncname);
                            break;
                        case 2 :
                            result = nss.containsAttribute(ncname);
                            break;
                        case 3 :
                            result = nss.containsType(ncname);
                            break;
                    }
                }
            }
            if (result)
			{
				return qnames[i].toString();
			}
		}
        return null;
    }

    
    public Enumeration attributes()
	{
		return _attributes.elements();
	}
	
    public Enumeration elements()
	{
		return _elements.elements();
	}
	
    public Enumeration types()
	{
		return _types.elements();
	}

    /**
    * @param name the name of the component.
    * Returns the specified element, type, or
    * attribute if found.  otherwise, returns null.
    */
    public Object get(String name)
    {
        Object o = null;
        if (name == null)
		{
			return null;
		}
        // Elements are checked first, then attributes, then types, so a name used in more than one
        // table returns the element or attribute.
        if ((o = _elements.get(name)) != null)
		{
			return o;
		}
        else
        {
            if ((o = _attributes.get(name)) != null)
			{
				return o;
			}
            else
			{
				return _types.get(name);
			}
        }
    }

    /**
    * @param ncname The name of the attribute.
    * Returns the WmAttribute content object of the specified
    * attribute name.  Otherwise, returns null.
    */
    public WmAttribute getAttribute(String ncname)
    {
        if (ncname != null)
		{
			return (WmAttribute) _attributes.get(ncname);
		}
        else
		{
			return null;
		}
    }

    /**
    * @param ncname The name of the element.
    * Returns the WmElement content object of the specified
    * element name.  Otherwise, returns null.
    */
    public WmElement getElement(String ncname)
    {
        if (ncname != null)
		{
			return (WmElement) _elements.get(ncname);
		}
        else
		{
			return null;
		}
    }

    /**
    * @param ncname The name of the type.
    * Returns the ContentType content object of the specified
    * type name.  Otherwise, returns null.
    */
    public ContentType getType(String ncname)
    {
        if (ncname != null)
		{
			return (ContentType) _types.get(ncname);
		}
        else
		{
			return null;
		}
    }

    /**
    * Returns a list containing all of the attributes (as WmAttributes) contained within this schema.
    * @return An array containing all of the attributes in this schema.
    */
    public WmAttribute[] getAttributes()
    {
        if (_attributes != null)
		{
			// The components are copied into an array and sorted, so the result does not follow
			// the table's hash order; a table of null gives null.
			return (WmAttribute[])QuickSort.sort(HashtableToWmAttributeArray(_attributes));
		}
        else
		{
			return null;
		}

    }

    /**
    * Returns a list containing all of the elements (as WmElements) contained within this schema.
    * @return An array containing all of the elements in this schema.
    */
    public WmElement[] getElements()
    {
        if (_elements != null)
		{
			return (WmElement[]) QuickSort.sort(HashtableToWmElementArray(_elements));
		}
        else
		{
			return null;
		}
    }

    /**
    * Returns a list containing all of the types contained within this schema.
    * @return An array containing all of the types in this schema.
    */
    public TypeDef[] getTypes()
    {
        if (_types != null)
		{
			return (TypeDef[]) QuickSort.sort(HashtableToTypeDefArray(_types));
		}
        else
		{
			return null;
		}
    }

    /**
     * Returns the specified simple type if found.
     * Otherwise returns null
     *
     * @param ncname The name of the Simple Type
     * @return The instance of ContentType if found.  Otherwise
     *         returns null.
     */
    public SimpleType getSimpleType(String ncname)
    {
        if (ncname != null)
        {
            ContentType t= (ContentType) _types.get(ncname);
            if (t!= null && t.getType() == ContentType.SIMPLE)
			{
				return (SimpleType) t;
			}
        }
        return null;
    }

    /**
     * Returns the specified complex type if found.
     * Otherwise returns null
     *
     * @param ncname The name of the Complex Type
     * @return The instance of ContentType if found.  Otherwise
     *         returns null.
     */
    public ComplexType getComplexType(String ncname)
    {
        if (ncname != null)
        {
            ContentType t= (ContentType) _types.get(ncname);
            if (t!= null && t.getType() == ContentType.COMPLEX)
			{
				return (ComplexType) t;
			}
        }
        return null;
    }

    // public instance methods for schema control

    /**
     * Set the base schema name.
     * @param name The base name of the schema
     */
    public void setName(String name)
    {
        _name = name;
    }

    /**
     * Set the targetNamespace attribute of the schema.
     * @param targetNS The schema's Target Namespace
     */
    public void setTargetNamespace(String targetNS) throws TNSException
    {
        // Transient schemas are kept out of the registry, so the namespace is set directly with no
        // collision check and no registration change.
        if (_transient)
        {
            _targetNS = targetNS;
            return ;
        }

        boolean targetNSEntry = false;
        boolean targetNSOldEntry = false;

        boolean sameTargetNS = false;
        boolean registered = true;

        targetNSEntry = (targetNS != null);
        targetNSOldEntry = (_targetNS != null);
        registered = _registered;

        // The target namespace counts as unchanged when both old and new are null, or both are
        // non-null and equal; only a real change goes on to check collisions, unregister and
        // re-register.
        sameTargetNS = (targetNSEntry && targetNSOldEntry && _targetNS.equals(targetNS))
        || ((!(targetNSEntry) && !(targetNSOldEntry)));
        // CHECK FOR NAME COLLISIONS IF ENTERING A NEW TARGET NAMESPACE
        if (targetNSEntry && !sameTargetNS )
        {
            NSName[] qnames = SchemaRegistry.resolve(targetNS);
            if (qnames != null)
            {
                Enumeration elements = null;
                Enumeration types = null;
                Enumeration attributes = null;

                Vector errors = new Vector();

                for (int i = 0; i < qnames.length; i++)
                {
                    NSNode node = ns.getNode(qnames[i]);
                    if (node != null)
                    {
                        // first check to see if this node is a schema
                        if (node.getNodeTypeObj().equals(NSSchema.TYPE))
                        {

                            // then check to see if the schema contains the specified component
                            Schema nss = (Schema) node;

                            // get a list of new elements and check for conflicts; each schema
                            // found gets fresh key enumerations, as checking one drains them
                            elements = _elements.keys();

                            while (elements.hasMoreElements())
                            {
                                String elem = (String) elements.nextElement();
                                if (nss.containsElement(elem))
                                {
                                    errors.addElement("{" + targetNS + "} " + elem + " - element decl - in " + qnames[i]);
                                }
                            }

                            // get a list of new datatypes and check for conflicts
                            types = _types.keys();

                            while (types.hasMoreElements())
                            {
                                String type = (String) types.nextElement();
                                if (nss.containsType(type))
                                {
                                    errors.addElement("{" + targetNS + "} " + type + " - type def - in " + qnames[i]);
                                }
                            }

                            // get a list of new attributes and check for conflicts
                            attributes = _attributes.keys();

                            while (attributes.hasMoreElements())
                            {
                                String attr = (String) attributes.nextElement();
                                if (nss.containsAttribute(attr))
                                {
                                    errors.addElement("{" + targetNS + "} " + attr + " - attribute decl - in " + qnames[i]);
                                }
                            }
                        }
                    }
                }
                // report the conflicts
                if (errors.size() > 0)
                {
                    StringBuffer sb = new StringBuffer();
                    int size = errors.size();
                    for (int i = 0; i < size; i++)
					{
						sb.append(((String) errors.elementAt(i)) + '\n');
					}
                    // All conflicts are collected first and reported in one exception, one per
                    // line, so the caller sees every clash at once; nothing has been changed yet
                    // when this throws.
                    throw new TNSException(MESSAGE_NAME_COLLISION, sb.toString());
                }
            }

        }

        // UNREGISTER USING OLD TNS
        // 1. If the schema was registered
        // 2. If the target namespace changes

        if (registered && sameTargetNS == false)
        {
            SchemaRegistry.unregister(this);
        }

        // CHANGE THE CURRENT TARGET NAMESPACE
        if (sameTargetNS == false)
		{
			_targetNS = targetNS;
		}
        // REGISTER USING NEW TNS
        // 1. if a new tns was set
        // 2. if the target namespace changed

        if (targetNSEntry && registered && sameTargetNS == false)
        {
            SchemaRegistry.register(this);
        }
    }


    /**
    * Adds the specified attribute to this schema, replacing any attribute
    * with the same name.
    *
    * @param attribute The attribute to be added.
    * @throws TNSException if the name is already used in the target namespace.
    */
    public WmAttribute put(WmAttribute attribute) throws TNSException
    {

        // always search the target namespace for a conflict

        String foundAt = lookupInTargetNamespace(attribute.getName(),2);
        if (foundAt!=null)
        {
             throw new TNSException(NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION,
                                         "",
                                         foundAt,
                                         foundAt);

        }

        // Hashtable.put returns the attribute previously stored under this name, or null; the
        // replaced attribute is not marked destroyed.
        return (WmAttribute) _attributes.put(attribute.getName(), attribute);
    }

    /**
    * Adds the specified WmElement in this schema.
    * @throws TNSException if the name is already used in the target namespace.
    */
    public WmElement put(WmElement element) throws TNSException
    {

        // always search the target namespace for a conflict

        String foundAt = lookupInTargetNamespace(element.getName(),1);
        if (foundAt!=null)
        {
             throw new TNSException(NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION,
                                         "",
                                         foundAt,
                                         foundAt);
        }
        // Returns the element previously stored under this name, or null; the replaced element is
        // not marked destroyed.
        return (WmElement) _elements.put(element.getName(), element);
    }

    /**
    * Adds the specified ContentType within this schema.
    * @throws TNSException if the name is already used in the target namespace.
    */
    public ContentType put(ContentType type) throws TNSException
    {
		
        // always search the target namespace for a conflict

        String foundAt = lookupInTargetNamespace(type.getName(),3);
        if (foundAt!=null)
        {
            throw new TNSException(NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION,
                                         "",
                                         foundAt,
                                         foundAt);
        }

        int t = type.getType();

        // Content type 3 marks a schema; it is never stored in the types table and null is
        // returned.
        if (t == ContentType.SCHEMA)
		{
			return null; // ignore schemas they shouldn't be in types list
		}

        // Check to see if this is an update
        Object dup = _types.get(type.getName());
        // A type replaced under the same name is marked destroyed before the new one takes its
        // place.
        if (dup != null)
		{
			markDestroyed((Destroyable) dup);
		}


        return (ContentType) _types.put(type.getName(), type);
    }

    /**
    * Removes the attribute with the specified name (ncname).
    * @param ncname The name of the attribute.
    */
    public WmAttribute removeAttribute(String ncname)
    {
        if (ncname == null)
		{
			return null;
		}
        WmAttribute attribute = (WmAttribute) _attributes.remove(ncname);
        if (attribute != null)
		{
			attribute.setDestroyed();
		}
        return attribute;
    }

    /**
    * Removes the element with the specified name (ncname).
    * @param ncname The name of the element.
    */
    public WmElement removeElement(String ncname)
    {
        if (ncname == null)
		{
			return null;
		}
        WmElement element = (WmElement) _elements.remove(ncname);
        if (element != null)
		{
			element.setDestroyed();
		}
        return element;
    }

    /**
    * Removes the type with the specified name (ncname).
    * @param ncname The name of the type.
    */
    public ContentType removeType(String ncname)
    {
        if (ncname == null)
		{
			return null;
		}
        ContentType t = (ContentType) _types.remove(ncname);
        if (t != null)
        {
            // Only types that implement Destroyable are marked; other content types are removed
            // without it.
            if (t instanceof Destroyable)
            {
                ((Destroyable) t).setDestroyed();
            }
        }
        return t;
    }


    // static schema constructors

    /**
     * Create a new schema node.
     *
     * @param ns The namespace in which this schema resides.
     * @param nsPkg The package that holds the schema
     * @param nsName The name of the schema
     */
    public static final NSSchema create(Namespace ns,NSPackage nsPkg, NSName nsName)
    {
        return new NSSchema(ns, nsPkg,nsName);
    }
    
    /**
     * Create a new transient schema node.
     *
     * @param ns The namespace in which this schema resides.
     * @param nsPkg The package that holds the schema
     * @param nsName The name of the schema
     */
    public static final NSSchema createTransientSchema(Namespace ns,NSPackage nsPkg, NSName nsName)
    {
        NSSchema schema = NSSchema.create(ns,nsPkg,nsName);
        schema.setTransient();
        return schema;
    }
    
    /**
     * Create a new Reference to a node.
     */
    public static final NSSchema createRef(Namespace ns, String name, NSName targetName)
    {
        return new NSSchemaRef(ns,name,targetName);
    }

    /**
     * Not supported; always returns null.
     */
    public static final Values create(Namespace ns, NSName name, String type, String data)
    throws IOException, WMDocumentException
    {
	return null;
    }
    
    /**
     * Parses a DTD into an array of transient schema nodes.
     */
    public static final NSSchema[] createFromDTD(Namespace ns, String dtdInput)
    throws IOException, WMDocumentException,Exception
    {
        return DTDCompiler.compileIntoTransientSchemas(ns, dtdInput);
    }
    
    /**
     * Parses an XSD into an array of transient schema nodes.
     */
    public static final NSSchema[] createFromXSD(Namespace ns, String xsdInput)
    throws IOException, WMDocumentException, Exception
    {
        return XSDCompiler.compileIntoTransientSchemas(ns, xsdInput);
    }
    
    /**
     * Parses an XSD into transient schemas and returns the result as Values.
     */
    
    public static final Values createFromXSD2 (Namespace ns, String xsdInput)
    throws IOException, WMDocumentException, Exception
    {
        return XSDCompiler.compileIntoTransientSchemas2(ns, xsdInput);
    }

    /**
     * Create a new schema with values provided.
     */
    public static final NSSchema create(Namespace ns, IData vals)
    {
        return new NSSchema(ns, vals);
    }

    /**
     * Create a new schema with values provided.
     */
    public static final NSSchema create(Namespace ns, Values vals)
    {
        return new NSSchema(ns, vals);
    }

    /**
     * Not supported; always returns null.
     */
    public static final NSSchema create(Translator tx)
    {
        return null;
    }


    // schema artifact constructors

    /**
     * Create a new element
     */
    public static final WmElement createElement(IData vals)
    {
        return WmElement.create(null, vals);
    }

    /**
     * Create a new empty element with the name provided.
     */
    public static final WmElement createElement(String name)
    {
        return WmElement.create(name);
    }

    /**
     * Create a new empty element reference.
     */
    public static final WmElement createElement(String targetNS, String name)
    {
        return WmElement.create(targetNS,name);
    }


    /**
     * Create a new attribute.
     */
    public static final WmAttribute createAttribute(IData vals)
    {
        return WmAttribute.create(null, vals);
    }

    /**
     * Create a new attribute.
     */
    public static final WmAttribute createAttribute(String name)
    {
        return WmAttribute.create(name);
    }

    /**
     * Create a new datatype; returns null if it cannot be created.
     */
    public static final SimpleType createDatatype(IData vals)
    {
        SimpleType st = null;
        try
        {
            // A failure to build the datatype gives null rather than an exception.
            st = Datatype.create(vals);
        }
        catch (NSException ne)
        {
            st = null;
        }
        return st;
    }

    /**
     * Create a new datatype named as per the
     * provided name.
     */
    public static final SimpleType createDatatype(String name)
    throws NSException
    {
        return Datatype.create(name);
    }

    /**
     * Create a new datatype reference.
     */
    public static final SimpleType createDatatypeRef(String targetNS, String name)
    {
         return new DatatypeRef(targetNS,name);
    }

    /**
     * Create a new datatype reference.
     */
    public static final SimpleType createDatatypeRef(QName ref)
    {
         return new DatatypeRef(ref);
    }

    /**
     * Create a new complex type container.
     */
    public static final ComplexType createComplexType(String name)
    {
        return WmComplexType.create(name);
    }
    
    /**
     * Create a new complex type reference.
     */
    public static final ComplexType createComplexType(String name, String tns, String ref)
    {
        return WmComplexType.create(name,tns,ref);
    }
    
    /**
     * Not supported; always returns null.
     */
    public static final ContentType createContentType(IData type)
    {
        return null;
    }



    // instance methods

    /**
     * Validation of an element node is not performed.
     *
     * @param rootElement The data to validate
     * @param messageEntityBinding The full resolution of the rootElement relative to workspace
     *
     * @return always true
     */
    public boolean validate(ElementNode rootElement, Object messageEntityBinding)
    {
        return true;
    }

    /**
     * Validation of string data is not supported.
     *
     * @param xml The data to validate
     *
     * @return always false
     */
    public boolean validate(String xml, Object messageEntityBinding)
    {
        return false;
    }

    // ValuesCodable interface implementation

    /**
     * Get this object as Values.
     * @return Values representing this object.
     */
    public Values getValues()
    {
    Object[][] o =
        {

            {KEY_NSS_CONTENTTYPE,Integer.toString(3)},
            {KEY_NSS_NAME,_name},
            {KEY_NSS_TARGETNS,_targetNS},
            {KEY_NSS_ATTRIBUTES,(_attributes != null ? ((ValuesCodable)_attributes).getValues() : null)},
            {KEY_NSS_ELEMENTS,(_elements != null ? ((ValuesCodable)_elements).getValues() : null)},
            {KEY_NSS_TYPES,(_types != null ? ((ValuesCodable)_types).getValues() : null)},
            {KEY_NSS_URI_REFERENCE_PREFIX_PAIRS , _uriReferencePrefixPairs}
        };

        // The schema keys are copied over the node's Values, so a same-named key here wins over
        // the one from the node.
        return super.getValues().copyFrom(new Values(o));
    }


    /**
     * Set this object from Values.
     * @param values The values that represent this object.
     */
    public void setValues(Values values)
    {


		// Every current component is marked destroyed before the tables are refilled, so holders
		// of old references can see they are stale.
		markDestroyed();

        super.setValues(values);

        _name = values.getString(KEY_NSS_NAME);

        _targetNS = values.getString(KEY_NSS_TARGETNS);

        Values in = values.getValues(KEY_NSS_ATTRIBUTES);
        if (in != null)
        {
            // An existing table is refilled in place; a new one is built only when this schema was
            // created without tables.
            if (_attributes != null)
			{
				((ValuesCodable)_attributes).setValues(in);
			}
            else
			{
				_attributes = new SymbolSpace(this, in);
			}
        }
        in = values.getValues(KEY_NSS_ELEMENTS);
        if (in != null)
        {
            if (_elements != null)
			{
				((ValuesCodable)_elements).setValues(in);
			}
            else
			{
				_elements = new SymbolSpace(this, in);
			}
        }
        in = values.getValues(KEY_NSS_TYPES);
        if (in != null)
        {
            if (_types != null)
			{
				((ValuesCodable)_types).setValues(in);
			}
            else
			{
				_types = new SymbolSpace(this, in);
			}
        }
        _uriReferencePrefixPairs = (IData) values.get (KEY_NSS_URI_REFERENCE_PREFIX_PAIRS);
    }


    /**
    * Get this object as IData Object.
    * @return IData representing this object.
    */
    public IData getAsData()
    {
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        {
            // The cursor stays on the last inserted key, so each insertAfter appends in this order
            // after the node's own keys; optional keys that are null are left out.
            ic.insertAfter(KEY_NSS_CONTENTTYPE,Integer.toString(3));
            ic.insertAfter(KEY_NSS_NAME,_name);
            if (_targetNS!=null)
			{
				ic.insertAfter(KEY_NSS_TARGETNS,_targetNS);
			}
            if (_attributes != null)
			{
				ic.insertAfter(KEY_NSS_ATTRIBUTES,((IDataPortable)_attributes).getAsData());
			}
            if (_elements != null)
			{
				ic.insertAfter(KEY_NSS_ELEMENTS,((IDataPortable)_elements).getAsData());
			}
            if (_types != null)
			{
				ic.insertAfter(KEY_NSS_TYPES,((IDataPortable)_types).getAsData());
			}
            if (_uriReferencePrefixPairs != null)
			{
				ic.insertAfter(KEY_NSS_URI_REFERENCE_PREFIX_PAIRS,_uriReferencePrefixPairs);
            }
        }
        ic.destroy();
        return val;
    }


    /**
    * Set this object from IData Object.
    * @param values IData representing this object.
    */
    public void setFromData(IData values)
    {


		// As in setValues, existing components are marked destroyed before their tables are
		// reloaded from the data.
		markDestroyed();


        super.setFromData(values);

        IDataCursor ic = values.getCursor();
        {

            _name = IDataUtil.getString(ic,KEY_NSS_NAME);

            _targetNS = IDataUtil.getString(ic, KEY_NSS_TARGETNS);

            IData in = (IData) IDataUtil.get(ic,KEY_NSS_ATTRIBUTES);
            if (in != null)
            {
                if (_attributes != null)
				{
					((IDataPortable)_attributes).setFromData(in);
				}
                else
				{
					_attributes = new SymbolSpace(this, in);
				}
            }
            in = (IData) IDataUtil.get(ic,KEY_NSS_ELEMENTS);
            if (in != null)
            {
                if (_elements != null)
				{
					((IDataPortable)_elements).setFromData(in);
				}
                else
				{
					_elements = new SymbolSpace(this, in);
				}
            }
            in = (IData) IDataUtil.get(ic,KEY_NSS_TYPES);
            if (in != null)
            {
                if (_types != null)
				{
					((IDataPortable)_types).setFromData(in);
				}
                else
				{
					_types = new SymbolSpace(this, in);
				}
                }
            _uriReferencePrefixPairs = (IData) IDataUtil.get (ic, KEY_NSS_URI_REFERENCE_PREFIX_PAIRS);
        }
        ic.destroy();
    }



    boolean _isDestroyed = false;

    public boolean isDestroyed()
    {
        return _isDestroyed;
    }

    public void setDestroyed()
    {
        _isDestroyed = true;
    }


    // package level declaration of the schema content type
    static final String VALUE_NSS_CONTENTTYPE = "schema";


    public String toString()
    {
        StringBuffer sb = new StringBuffer("Schema dump \n\n");
        sb.append("NSName =" + getNSName().toString() + '\n');
        sb.append("name =" + _name + '\n');
        sb.append("contentType = SCHEMA\n");
        sb.append("targetNS = " + _targetNS + '\n');
        sb.append("attributes = " + _attributes + '\n');
        sb.append("elements = " + _elements + '\n');
        sb.append("types = " + _types + '\n');
        return sb.toString();
    }


    public Values getView()
    {
     Object[][] o =
        {

            {KEY_NSS_CONTENTTYPE,VALUE_NSS_CONTENTTYPE},
            {KEY_NSS_NAME,_name},
            {KEY_NSS_TARGETNS,_targetNS},
            {KEY_NSS_ATTRIBUTES,(_attributes != null ? SymbolSpace.retrieveValuesArray(((Showable)_attributes).getView()): null)},
            {KEY_NSS_ELEMENTS,(_elements != null ? SymbolSpace.retrieveValuesArray(((Showable)_elements).getView()): null)},
            {KEY_NSS_TYPES,(_types != null ? SymbolSpace.retrieveValuesArray(((Showable)_types).getView()): null)}
        };
        // Builds on getValues() of the node, not getView(), and uses the "schema" content type
        // string in place of the numeric code.
        return super.getValues().copyFrom(new Values(o));
    }




    // ----  private schema implementation support methods  -----
    /**
     * internal to schema support - set schema as registered with this node.
     */
    public void setRegistration()
    {
        _registered = true;
    }

    /**
     * internal to schema support - clear schema registration status.
     */
    public void clearRegistration()
    {
        _registered = false;
    }

    // override methods for SchemaRegistry

    /**
     * Register this schema node
     */
    public boolean register()
    {
        return SchemaRegistry.register(this);
    }

    /**
     * Unregister this schema node
     */
    public boolean unregister()
    {
        // Components are marked destroyed before the registry drops the schema.
        markDestroyed();
        return SchemaRegistry.unregister(this);
    }

    // --------------------------------------------------------------------

    /**
     * @return An exact clone of this node.
     *
     */
    public Object deepClone()
    {
        // round-trip the Values through the binary coder to get a deep copy
        Values values = getValues();

        // Deep copy by encoding the full Values with the binary coder and decoding them again, so
        // the clone shares no nested tables with this schema.
        IDataBinCoder coder = new IDataBinCoder();
        ByteOutputBuffer os = new ByteOutputBuffer();

        try
        {
            coder.encode(os, values);
            byte[] encData = os.toByteArray();
            values = coder.decodeFromBytes(encData);
        }
        catch (IOException e)
        {
        }

        // If encoding or decoding threw IOException, values still holds the original getValues()
        // result and the clone is built from that, not from a decoded copy.
        return NSSchema.create(getNamespace(),values);
    }


    private void setTransient()
    {
        _transient = true;
    }

    public boolean isTransient()
    {
        return _transient;
    }

    public void setURIReferencePrefixPairs(IData refs)
    {
        _uriReferencePrefixPairs = refs;
    }

    public IData getURIReferencePrefixPairs()
    {
        return _uriReferencePrefixPairs;
    }

    public String[] getNamesOfElements()
    {
        // The array is sized from the table before the keys are read, so the table must not change
        // during this loop.
        String[] namesOfElements = new String[_elements.size()];
        Enumeration elements = _elements.keys();
        int i=0;
        while(elements.hasMoreElements()){
            namesOfElements[i++] = (String) elements.nextElement();
        }
        return namesOfElements;

    }
    public QName[] getQNamesOfElements()
    {
        QName[] namesOfElements = new QName[_elements.size()];
        Enumeration elements = _elements.keys();
        int i=0;
        while(elements.hasMoreElements()){
            namesOfElements[i++] = QName.create(getTargetNamespace(), (String) elements.nextElement());
        }
        return namesOfElements;
    }
    public QName[] getQNamesOfTypes()
    {
        QName[] namesOfElements = new QName[_types.size()];
        Enumeration elements = _types.keys();
        int i=0;
        while(elements.hasMoreElements()){
            namesOfElements[i++] = QName.create(getTargetNamespace(), (String) elements.nextElement());
        }
        return namesOfElements;
    }

    public String[] getNamesOfSimpleTypes()
    {
        return null;
    }

    /**
     * Assumes all three tables exist; a schema built with the name-only constructor has none and
     * this would throw NullPointerException.
     */
    public boolean isEmpty()
    {
        if (_elements.size() > 0)
           return false;


        if (_types.size() > 0)
           return false;

        if (_attributes.size() > 0)
           return false;

        return true;
    }

    /**
     * Marks a single component as destroyed.
     */
    private void markDestroyed(Destroyable dest)
    {
        dest.setDestroyed();
    }

    /**
     * Marks all elements, attributes and types of this schema as destroyed.
     */
    private void markDestroyed()
    {
        if (_elements != null)
        {
            markDestroyed(_elements.elements());
        }
        if (_attributes != null)
        {
            markDestroyed(_attributes.elements());
        }
        if (_types != null)
        {
            markDestroyed(_types.elements());
        }
    }



    /**
     * Marks every component in the enumeration as destroyed.
     */
    private void markDestroyed(Enumeration enumeration)
    {
        while (enumeration.hasMoreElements())
        {
            markDestroyed((Destroyable) enumeration.nextElement());
        }
    }

    private static WmElement[] HashtableToWmElementArray(Hashtable ht)
    {
        if (ht == null)
		{
			return null;
		}
        WmElement[] oa = new WmElement[ht.size()];
        int i = 0;
        for (Enumeration e = ht.elements() ; e.hasMoreElements() ;)
        {
            oa[i] = (WmElement) e.nextElement();
            i++;
        }
        return oa;
    }

    private static WmAttribute[] HashtableToWmAttributeArray(Hashtable ht)
    {
        if (ht == null)
		{
			return null;
		}
        WmAttribute[] oa = new WmAttribute[ht.size()];
        int i = 0;
        for (Enumeration e = ht.elements() ; e.hasMoreElements() ;)
        {
            oa[i] = (WmAttribute) e.nextElement();
            i++;
        }
        return oa;
    }

    private static TypeDef[] HashtableToTypeDefArray(Hashtable ht)
    {
        if (ht == null)
		{
			return null;
		}
        TypeDef[] oa = new TypeDef[ht.size()];
        int i = 0;
        for (Enumeration e = ht.elements() ; e.hasMoreElements() ;)
        {
            oa[i] = (TypeDef) e.nextElement();
            i++;
        }
        return oa;
    }

}
