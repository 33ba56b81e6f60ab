package com.wm.soap.coder;

import com.wm.util.Name;

/**
 * An element being written, and the namespace whose declaration it carries.
 */
class TagInfo
{
    String tag;
    /**
     * This stays null until a namespace declaration is recorded for the tag.
     */
    Name declaredNamespace;

    TagInfo(String tag)
    {
	this.tag = tag;
    }
}
