package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;

/**
 * An attribute wildcard, kept among the attribute declarations under a name no attribute has.
 */
public class AnyAttribute extends WmAttribute
{
    /**
     * '#' cannot occur in an XML name, so this key never collides with a declared attribute.
     */
    public static final String NAME = "##anyAttribute";
    static final String KEY_MODEL = "anyModel";

    Any model = (Any)Model.create(Model.ANY);

    public AnyAttribute()
    {
	super(NAME);
    }

    /**
     * Tells from stored data alone whether an entry is the wildcard, by its name key.
     */
    static boolean isAnyAttribute(IData data)
    {
	IDataCursor c = data.getCursor();
	boolean any = NAME.equals(IDataUtil.getString(c, KEY_NAME));
	c.destroy();
	return any;
    }

    public Any getModel()
    {
	return model;
    }

    public void setModel(Any model)
    {
	this.model = model;
    }

    public boolean accepts(QName attribute)
    {
	return model.accepts(attribute);
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	// Puts the model key after every key the superclass wrote.
	c.last();
	c.insertAfter(KEY_MODEL, model.getAsData());
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	super.setFromData(d);
	IDataCursor c = d.getCursor();
	Model m = Model.create(IDataUtil.getIData(c, KEY_MODEL));
	// When the model key is absent or holds no wildcard, the current model stays (initially ANY).
	if (m instanceof Any)
	    model = (Any)m;
	c.destroy();
    }
}
