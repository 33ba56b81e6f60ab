package com.wm.lang.wsdl.compiler;

import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Base class for the WSDL compiler expressions; holds shared element and attribute names and
 * helpers that build error identifiers and resolve QNames.
 */
public class Expression {

    //Defining names
    protected static final Name NAME = Name.create("name");
    protected static final Name TYPE = Name.create("type");
    protected static final Name ELEMENT = Name.create("element");
    protected static final Name DOCUMENTATION = Name.create("documentation");
    protected static final Name INPUT = Name.create("input");
    protected static final Name OUTPUT = Name.create("output");
    protected static final Name FAULT = Name.create("fault");
    protected static final Name PARAMETER_ORDER = Name.create("paraOrder");
    protected static final Name MESSAGE = Name.create("message");
    protected static final Name BINDING = Name.create("binding");

    // Extension
    protected static final Name EXTENDED_ELEMENT = Name.create("extElement");
    protected static final Name EXTEND_ATTRIBUTE = Name.create("extAttribute");
    protected static final Name PORT = Name.create("port");
    protected static final Name OPERATION = Name.create("operation");

    // Identifier prefix of the current definition
    private String _baseIdentifier;

    // Used when invocated by the Symbolizer, it will crate a new Symbol Object
    // Contained in the Symbol Bucket on the Stack
    public void symbolize(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
    }

    // Used when invocated by the Complier, it will operate on the initial
    // XML Object (from the WSDL document).  It will compile up everything
    // inside the parent (recursively).  To the remaining part... it's for the
    // children...
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
    }

    protected void setBaseIdentifier(String baseIdentifier) {
        // For example, "message" gives "/definitions/message[", which createIdentifier then closes
        // with the name attribute and " ]".
        _baseIdentifier = "/definitions/" + baseIdentifier + "[";
    }

    protected String createIdentifier(ElementNode node) {
        return _baseIdentifier + composeRelativeIdentifierUsingName(node) + " ]";
    }

    protected String composeRelativeIdentifierUsingName(ElementNode node) {
        return "@name=\"" + node.getAttributeValue(null, NAME) + '"';
    }

    protected static String createIdentifier(String baseIdentifier, String name) {
        // For example, ("message", "Req") gives "/definitions/message[@name = Req ]".
        return "/definitions/" + baseIdentifier + "[@name = " + name + " ]";
    }

    protected static String composeRelativeIdentifier(String baseIdentifier, String relativeIdentifier, String name) {
        // With a null name the bracketed part is omitted, so ("a", "input", null) gives "a/input".
        String nameAttr = (name != null) ? "[" + "@name = " + name + " ]" : "";
        return baseIdentifier + "/" + relativeIdentifier + nameAttr;
    }

    //Defining Constants
    protected static final String SEPARATOR = "/";
    protected static final String OPEN = "[";
    protected static final String CLOSE = " ]";
    protected static final String ATTR_PREFIX = "@";
    protected static final String LIST_SEPARATOR = " ";
    protected static final String NAMESYMBOL = OPEN+ATTR_PREFIX+"name = ";

    /**
     * Computes a QName from an element's namespace name and local name
     * @param node the node itself
     * @return QName the Qualify name
     */
    protected QName computeQName(ElementNode node) {
        Name ns = node.getNamespaceUri();
        return QName.create(ns, node.getLocalNameWm());
    }

	/**
	 * @param ref QName in string format
	 * @param node the node in which the name is defined
	 * @param workspace where the name is trying to be looked up
	 */
    protected static QName computeQName(String ref, ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException{

    	if (ref == null) {
    		return null;
    	}

    	int colon = ref.indexOf(':');
    	String prefix = null;
    	String ncName = null;
    	Name namespaceURI = null;
    	
    	// string word can either be prefix:name or name
    	// namespace check must be done only if there is a prefix
    	// otherwise, the default namespace in scope is used
    	if(colon > -1) {
    		prefix = ref.substring(0, colon);
    	}

    	// When there is no colon, colon is -1, so the substring starts at 0 and the whole string
    	// becomes the local name.
    	ncName = ref.substring(colon + 1, ref.length());
    	
    	if (prefix != null) {
			Name composedPrefix = Name.create(prefix);
			NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(composedPrefix);
			if ( ns != null)
				namespaceURI = ns.getUri();

			// An unknown prefix is recorded as an error but does not stop processing; a QName with
			// no namespace is still returned.
			if (namespaceURI == null)  {
				workspace.addError(baseIdentifier, "XSDC-009", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_UNABLE_TO_RESOLVE_QNAME, null));
			}
		}
		else {  // The following allows processing a Message/Part without prefix. like this <part element="ElementName" name="partName"?
			// With no prefix, the default namespace in scope is used, if there is one.
			NamespaceDecl ns =  node.lookUpInScopeNSDeclByPrefix(null);;
			if (ns != null)
				namespaceURI = ns.getUri();
		}

        // The no-namespace marker is mapped to null so such QNames are built the same way as ones
        // that have no declaration at all.
        if(namespaceURI == QName.NO_NAMESPACE) {
            namespaceURI = null;
        }
        return QName.create(namespaceURI, Name.create(ncName));
    }
}
