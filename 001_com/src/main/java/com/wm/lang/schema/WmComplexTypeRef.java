package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * A complex type named by its QName and found among the schemas when used; anyType (of any
 * XML Schema namespace) allows any content.
 */
public class WmComplexTypeRef extends WmComplexType
{
    public static final String KEY_REF = "ref";

    QName target;
    ComplexType resolved;

    public WmComplexTypeRef(String name, QName target)
    {
	super(name);
	this.target = target;
    }

    public boolean isProxy()
    {
	return true;
    }

    /**
     * The QName and name are the referenced type's, not this reference's own name.
     */
    public QName getQName()
    {
	return target;
    }

    public String getName()
    {
	// The own name is used only when there is no target.
	return target == null ? name : target.getNCName();
    }

    public QName getTargetName()
    {
	return target;
    }

    /** @return the definition, or null when it cannot be found. */
    public ComplexType getTarget()
    {
	// A found definition is cached. A failed lookup stays null and is tried again on the next
	// call.
	if (resolved == null)
	    resolved = Util.findComplexType(target, schemas, owner);
	return resolved;
    }

    public void setTarget(ComplexType type)
    {
	// Overrides the lookup until setSchemas or setFromData clears it.
	resolved = type;
    }

    public boolean targetExists()
    {
	return getTarget() != null;
    }

    private ComplexType t()
    {
	ComplexType t = getTarget();
	// A missing target acts as an empty complex type, a new one on each call.
	return t == null ? new WmComplexType() : t;
    }

    public Enumeration elements()
    {
	return t().elements();
    }

    public Enumeration attributes()
    {
	return t().attributes();
    }

    public WmElement getElement(QName name)
    {
	return t().getElement(name);
    }

    public WmAttribute getAttribute(QName name)
    {
	return t().getAttribute(name);
    }

    public Model getModel()
    {
	return t().getModel();
    }

    public SimpleType getSimpleType()
    {
	return t().getSimpleType();
    }

    public HashSet getTypeHeirarchy()
    {
	return t().getTypeHeirarchy();
    }

    public void setSchemas(Schema[] schemas)
    {
	this.schemas = schemas;
	// Other schemas may find another definition, so the cached one is dropped.
	resolved = null;
    }

    public void validateContent(ElementNodeBase node, NodeWorkspace ws)
    {
	t().validateContent(node, ws);
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	// No component key is written, and the ref key is written even when null.
	c.insertAfter(KEY_CONTENTTYPE, String.valueOf(COMPLEX));
	if (name != null)
	    c.insertAfter(KEY_NAME, name);
	c.insertAfter(KEY_REF, target == null ? null : target.getAsData());
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	name = IDataUtil.getString(c, KEY_NAME);
	IData t = IDataUtil.getIData(c, KEY_REF);
	target = t == null ? null : QName.create(t);
	resolved = null;
	c.destroy();
    }

    public Object deepClone()
    {
	// The cached definition is not copied, so the clone looks it up again.
	WmComplexTypeRef r = new WmComplexTypeRef(name, target);
	r.owner = owner;
	r.schemas = schemas;
	return r;
    }
}
