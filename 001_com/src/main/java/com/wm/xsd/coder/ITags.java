package com.wm.xsd.coder;

import java.util.Vector;

/**
 * The tags a component coder writes for a component; an empty tag closes itself, so no end
 * tags follow.
 */
public class ITags
{
    private final Vector tags = new Vector();
    private boolean emptyTag;

    public void add(String tag)
    {
	tags.addElement(tag);
    }

    public String[] getTags()
    {
	// The caller gets a copy, so changing it does not change the tags held here.
	String[] t = new String[tags.size()];
	tags.copyInto(t);
	return t;
    }

    public boolean isEmptyTag()
    {
	return emptyTag;
    }

    public void setEmptyTag(boolean emptyTag)
    {
	this.emptyTag = emptyTag;
    }
}
