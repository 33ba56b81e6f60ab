package com.wm.lang.wsdl.compiler;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.Namespace;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Part;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.util.LocalizedMessage;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

/**
 * What a WSDL compile works with: the components met in the first pass, those built so far, the
 * pieces of the component being built, and the errors.
 */
public class CompilerWorkspace
{
    public Namespace ns;
    /**
     * Error messages are localized in this locale.
     */
    public Locale locale = Locale.getDefault();
    public IData _source;

    /**
     * Filled by the first pass: one SymbolComponent per global component, under its QName.
     */
    public Vector _messageSymbol = new Vector();
    public Vector _folderSymbol = new Vector();
    public Vector _bindingSymbol = new Vector();
    public Vector _serviceSymbol = new Vector();

    /**
     * Components built in the second pass, looked up by QName.
     */
    public Hashtable _messages = new Hashtable();
    public Hashtable _folders = new Hashtable();
    public Hashtable _bindings = new Hashtable();
    public Hashtable _ports = new Hashtable();
    public Vector _portOrder = new Vector();
    public Vector _services = new Vector();

    /**
     * Pieces of the component being built. Its translator copies them into the component and then
     * clears them.
     */
    public Vector _parts = new Vector();
    public Vector _operations = new Vector();
    public Vector _signatures = new Vector();
    public Vector _bindingOperations = new Vector();
    public Vector _portExtendedElements = new Vector();
    public Vector _sigExtendedElements = new Vector();
    public Vector _boperExtendedElements = new Vector();
    public Vector _bindingExtendedElements = new Vector();
    public Vector _serviceExtendedElements = new Vector();
    public Vector _defExtendedElements = new Vector();

    WSD _wsd;
    private final Stack current = new Stack();
    WSDInfoSet _first;
    private final Vector errors = new Vector();

    public void pushCurrent(WSDInfoSet wis)
    {
	// The first document pushed is remembered, so its namespace still answers after the stack is
	// empty.
	if (_first == null)
	    _first = wis;
	current.push(wis);
    }

    public void popCurrent()
    {
	// Popping an empty stack is ignored.
	if (!current.isEmpty())
	    current.pop();
    }

    /** @return the target namespace of the document being read (of the first one after it). */
    public String getTargetNamespace()
    {
	WSDInfoSet wis = current.isEmpty() ? _first : (WSDInfoSet)current.peek();
	return wis == null ? null : wis.getTargetNamespace();
    }

    private static SymbolComponent[] symbols(Vector v)
    {
	// Unlike getParts and the other getters, these return null rather than an empty array.
	if (v.isEmpty())
	    return null;
	SymbolComponent[] s = new SymbolComponent[v.size()];
	v.copyInto(s);
	return s;
    }

    public SymbolComponent[] getMessageSymbols()
    {
	return symbols(_messageSymbol);
    }

    public SymbolComponent[] getFolderSymbols()
    {
	return symbols(_folderSymbol);
    }

    public SymbolComponent[] getBindingSymbols()
    {
	return symbols(_bindingSymbol);
    }

    public SymbolComponent[] getServiceSymbols()
    {
	return symbols(_serviceSymbol);
    }

    public Part[] getParts()
    {
	Part[] p = new Part[_parts.size()];
	_parts.copyInto(p);
	return p;
    }

    public Operation[] getOperations()
    {
	Operation[] o = new Operation[_operations.size()];
	_operations.copyInto(o);
	return o;
    }

    public Signature[] getSignatures()
    {
	Signature[] s = new Signature[_signatures.size()];
	_signatures.copyInto(s);
	return s;
    }

    /** @return the list the extensibility elements of a component of kind type are gathered in. */
    Vector extendedElements(int type)
    {
	// Any kind not listed goes to the list of the definitions element.
	switch (type) {
	case WSDLKeys.PORT: return _portExtendedElements;
	case WSDLKeys.OPERATION_BINDING_INFO: return _boperExtendedElements;
	case WSDLKeys.SIGNATURE: return _sigExtendedElements;
	case WSDLKeys.BINDING: return _bindingExtendedElements;
	case WSDLKeys.SERVICE: return _serviceExtendedElements;
	default: return _defExtendedElements;
	}
    }

    public ExtendedElement[] getExtendedElements(int type)
    {
	Vector v = extendedElements(type);
	ExtendedElement[] e = new ExtendedElement[v.size()];
	v.copyInto(e);
	return e;
    }

    public void addError(String identifier, String code, LocalizedMessage message)
    {
	// The message is localized when it is added, so changing locale later does not affect errors
	// already recorded.
	errors.addElement(IDataFactory.create(new Object[][] { { WSDLKeys.IDENTIFIER, identifier },
	    { WSDLKeys.ERROR_CODE, code }, { WSDLKeys.ERROR_MESSAGE, message.getLocalizedMessage(locale) } }));
    }

    /** @return the errors, or null when there are none. */
    public IData[] getErrors()
    {
	// Null rather than an empty array means no errors.
	if (errors.isEmpty())
	    return null;
	IData[] e = new IData[errors.size()];
	errors.copyInto(e);
	return e;
    }

    /** @return wsdObj (the compiled definitions), isSuccessful and errors. */
    public IData packageResults()
    {
	IData result = IDataFactory.create();
	IDataCursor c = result.getCursor();
	c.insertAfter(WSDLKeys.WSD_OBJECT, _wsd);
	// The flag is stored as the string "true" or "false". The errors key is present only when
	// there are errors.
	c.insertAfter(WSDLKeys.IS_SUCCESSFUL, String.valueOf(getErrors() == null));
	if (getErrors() != null)
	    c.insertAfter(WSDLKeys.ERRORS, getErrors());
	// The cursor is released once the three entries are written.
	c.destroy();
	return result;
    }
}
