package com.wm.xsd.coder;

import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * What the component coders share.
 */
public abstract class BaseComponentCoder
{
    /** @return ' name="value"' with the value escaped. */
    protected String composeAttribute(String name, String value)
    {
	// The value is escaped for use inside double quotes; the name is written as given.
	return " " + name + "=\"" + EntityTable.getXmlString(value, true) + "\"";
    }

    protected String composeEndTag(String tag)
    {
	return "</" + tag + ">";
    }

    /** @return name as prefix:local (local alone for no namespace or no prefix). */
    protected String composeQName(QName name, IContext context)
    {
	Name uri = name.getNamespaceName();
	String prefix = uri == null ? null : context.getPrefix(uri);
	// An empty prefix counts as none, giving "local" and not ":local".
	return prefix == null || prefix.length() == 0 ? name.getNCName() : prefix + ":" + name.getNCName();
    }

    protected ITags getTags(IContext context)
    {
	// Each call returns a new, empty ITags.
	return new ITags();
    }
}
