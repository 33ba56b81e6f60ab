package com.wm.lang.schema;

import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNode;
import com.wm.util.QName;

import java.util.Locale;

/**
 * The workspace of a NodeValidator: besides the errors, the element being checked, its child
 * element names (ending with QName.END), its attribute names and its text nodes.
 */
public class NodeWorkspace extends Workspace
{
    public QName[] childNames;
    public QName[] attrNames;
    public TextNode[] tNodes;
    public boolean ignoreNilValue;
    public StringBuffer sb = new StringBuffer();
    ElementNodeBase root;
    ElementNodeBase current;

    public NodeWorkspace(ElementNodeBase root, Locale locale)
    {
	this.root = root;
	this.locale = locale;
    }

    public void setCurrentNode(ElementNodeBase node)
    {
	current = node;
	// A null local name gives an empty currentName.
	currentName = node.getLocalNameWm() == null ? "" : node.getLocalNameWm().toString();
	// In verbose mode a trace of visited elements builds up in sb.
	if (verbose)
	    sb.append("validating ").append(currentName).append('\n');
    }

    public ElementNodeBase getCurrentNode()
    {
	return current;
    }

    /** @return the text of the current element's text nodes, joined. */
    public String getText()
    {
	StringBuffer text = new StringBuffer();
	// Text nodes are joined with no separator. No text nodes gives an empty string.
	for (int i = 0; tNodes != null && i < tNodes.length; i++)
	    text.append(tNodes[i].getText());
	return text.toString();
    }
}
