/*
 * Base for builders that turn a stream of tokens into a Document tree. processNextToken pulls one
 * token from the TokenSource and hands it to the subclass's token handler; at end of input it
 * calls completeDocumentTree and returns false, so repeated calls walk the whole source. A token
 * source must be set first, either through setTokenSource or by inheriting one through the copy
 * constructor. I/O and token failures are rethrown as WMDocumentException, keeping localized
 * information when the token error carries it.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.TokenProcessor;
import com.wm.lang.xml.token.TokenSource;
import com.wm.util.LocalizedExceptionInfo;

import java.io.IOException;

/**
 * DocumentTreeBuilder is an abstract class for constructing
 * document trees from different sources, for example a new stream,
 * an old tree, etc.
 */
public abstract class DocumentTreeBuilder
    implements TokenProcessor
{
/**********************************************************
 * Package Attributes and Methods
 **********************************************************/

    Document root;
    TokenSource tokenSource;
    
    // Used within this package
    DocumentTreeBuilder(Document doc)
    {
	root = doc;
    }
    
    /**
     * The copy shares the same root document and token source, so both builders read from the same
     * stream.
     */
    DocumentTreeBuilder(DocumentTreeBuilder treeBuilder)
    {
	root = treeBuilder.root;
	tokenSource = treeBuilder.tokenSource;
    }
    
    public TokenSource getTokenSource()
    {
	return tokenSource;
    }
    
    public void setTokenSource(TokenSource tsource)
    {
	tokenSource = tsource;
    }

    public String getBaseURL()
    {
	return root.getBaseURL();
    }

    abstract void completeDocumentTree()
	    throws TokenException;

    public void terminate()
    {
	// Closes the token source, so one must have been set; the tree is left as it is.
	tokenSource.close();
    }

    public boolean processNextToken()
	    throws WMDocumentException
    {
	try {
	    Token token = tokenSource.nextToken();
	    // A null token marks end of input, and the subclass finishes the tree before false is
	    // returned.
	    if (token == null) {
		completeDocumentTree();
		return false;
	    }

	    processNextToken(token);
	    return true;

	} catch (IOException x) {
	    // Only the exception's class name and message are kept, for example
	    // "java.io.FileNotFoundException: x.xml".
	    throw new WMDocumentException(x.getClass().getName() + ": " + x.getMessage());
	    
	} catch (TokenException x) {
            // When the TokenException carries localized info, that info is passed on intact;
            // otherwise only its message text is used.
            LocalizedExceptionInfo info = x.getInfo();
            if (info != null)
                throw new WMDocumentException(info);
            else
                throw new WMDocumentException(x.getMessage());
	}
    }

}
