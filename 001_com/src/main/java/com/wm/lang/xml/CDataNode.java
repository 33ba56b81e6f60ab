/*
 * Represents a CDATA section in the package's DOM tree. Its text is held either in the text field
 * or, when that is null, as a start/end index range into the owning document's source buffer, and
 * output reads whichever is present. appendGeneratedMarkup normally wraps the raw text in CDATA
 * delimiters. While Document.canonicalize is set it instead writes the text escaped and
 * canonicalized, with no delimiters. Copies made through getClone and cloneNode use the copy
 * constructor.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Text;

/**
 * CDataNode implements the SAX CharacterArray node used within the
 * tree.
 */
final class CDataNode
    extends TextNodeBase
    implements CDATASection
{

    private static final String CDStart = "<![CDATA[";
    private static final String CDEnd = "]]>";
	
    public CDataNode(Document doc, String inputtext)
    {
	super(doc, inputtext);
    }
    
    CDataNode(Document doc, Token token)
    {
	super(doc, token);
    }

    protected CDataNode(CDataNode node)
    {
	super(node);
    }
   

/**********************************************************
 * Public Methods
 **********************************************************/

    public void appendGeneratedMarkup(StringBuffer sb)
    {
        // Canonical form drops the CDATA wrapper, so the data is escaped through EntityTable (with
        // the false flag) and canonicalized; the string is fetched from the source buffer when no
        // text field was built.
        if ( Document.canonicalize ) {
	    String data = text;
	    if (data == null)
		data = document.sourceBuffer.getString(startTextIndex, endTextIndex);
            sb.append(Document.canonicalizeText(EntityTable.getXmlString(data, false)));  
        }
        else {
            // Non-canonical output copies the text unescaped between the delimiters, appending
            // straight from the source buffer range when the text field is null.
            sb.append(CDStart);
            if (text != null) {
	                sb.append(text);
            } else {
                document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
            }
            sb.append(CDEnd);
        }
    }

    public short getNodeType()
    {
	return org.w3c.dom.Node.CDATA_SECTION_NODE;
    }
	
    /**
     * Marks this node as a text node.
     */
    public boolean isTextNode()
    {
	return true;
    }
	
    /**
     * Override this for cloning purposes when needed
     */
    public Node getClone()
    {
	return new CDataNode(this);
    }

    public void printNode(PrintStream stream)
    {
	stream.println("Number " + getPosition() + ": " + getNodeTypeString());
	stream.println("\t" + CDStart + getText() + CDEnd); 
    }  

    public String toString()
    {
	return "CDATA: " + getText();
    }

    public String getNodeName() { return "#cdata-section"; }

    /**
     * Returns the same copy as getClone, whatever deep is.
     */
    public org.w3c.dom.Node cloneNode(boolean deep)
    {
	return new CDataNode(this);
    }
    
    /**
     * Creates the node through the owning document, so the new node made from s is again a CDATA
     * section.
     */
    protected Text createSameTypeNode(String s)
    {
        return getDocument().createCDATASection(s);
    }

}
