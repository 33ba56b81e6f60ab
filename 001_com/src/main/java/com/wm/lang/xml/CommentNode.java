/*
 * Represents an XML comment in the package's DOM tree, with its text held as a string or as a
 * range in the document's source buffer, the same way CDataNode holds its text.
 * appendGeneratedMarkup writes the comment as <!--text--> only while canonicalization is off.
 * Under Document.canonicalize it writes nothing, so comments drop out of canonical output.
 * getText, getTextAsData and getComment all return the base class text unchanged.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

import org.w3c.dom.Comment;
import org.w3c.dom.Text;

/**
 * CommentNode implements the SAX Comment node which contains comments
 * from within the Document.
 */
final class CommentNode
    extends TextNodeBase
    implements Comment
{
    private static final String CMTStart = "<!--";
    private static final String CMTEnd = "-->";
    
    public CommentNode(Document doc, String inputtext)
    {
	super(doc, inputtext);
    }

    public CommentNode(Document doc, Token token)
    {
	super(doc, token);
    }

    protected CommentNode(CommentNode node)
    {
	super(node);
    }

/**********************************************************
 * Public Methods
 **********************************************************/

    public void appendGeneratedMarkup(StringBuffer sb)
    {
        // In canonical mode nothing at all is appended, so the comment and its delimiters vanish
        // from the generated output.
        if ( !Document.canonicalize ) {
            sb.append(CMTStart);
            if (text != null) {
                sb.append(text);
            } else {
                // With no text string built, the comment body is copied directly from the source
                // buffer range.
                document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
            }
            sb.append(CMTEnd);
        }
    }
    
    public short getNodeType()
    {
	return org.w3c.dom.Node.COMMENT_NODE;
    }

    /**
     * Unlike CDataNode, a comment does not count as a text node.
     */
    public boolean isTextNode()
    {
	return false;
    }
	
    public Node getClone() {
	return new CommentNode(this);
    }

    public void printNode(PrintStream stream)
    {
	stream.println("Number " + getPosition() + ": " + getNodeTypeString());
	stream.println("\t" + getText()); 
    }  

    public String toString()
    {
	return "Comment: " + getText();
    }
    
    public final String getText() {
      return super.getText();
    }
    
    public final String getTextAsData() {
      return super.getText();
    }

    /** Returns the text data of this comment. */
    public String getComment() {
      return super.getText();
    }

    public String getNodeName() { return "#comment"; }

    public org.w3c.dom.Node cloneNode(boolean deep)
    {
	return new CommentNode(this);
    }
    
    protected Text createSameTypeNode(String s)
    {
        // The new comment node is returned through the Text type that createSameTypeNode requires.
        return (Text)getDocument().createComment(s);
    }

}
