package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/**
 * Represents a wsdl portType signature defined for an operation. Can represent an input,
 * output or fault Signature for an operation. Contains a reference to the Message
 * definition contained in the WSDL.
 */
public class Signature extends WSDComponent
{
	Message _msg;
	Vector _extElements;
	/**
	 * One of TYPE_INPUT, TYPE_OUTPUT or TYPE_FAULT; create does not check it, so any int is
	 * stored.
	 */
	int _sigType;
	String _name;
	
	/**
     * Indicates an input signature definition.
     */
	public final static int TYPE_INPUT = 0;

    /**
     * Indicates an output signature definition.
     */
	public final static int TYPE_OUTPUT = 1;

    /**
     * Indicates a fault signature definition.
     */
	public final static int TYPE_FAULT = 2;

	private Signature()
	{
	}

	private Signature(Message msg, Vector extElements, int sigType, String name)
	{
		_msg = msg;
		_extElements = extElements;
		_sigType = sigType;
		_name = name;
	}
	

	/**
	 * Creates a new Signature object.
	 * 
	 * @param msg Reference to the message entity in this WSDL.
	 * @param ea Additional extension Elements.
	 * @param sigType Signature type. It can be one of TYPE_INPUT,TYPE_OUTPUT,TYPE_FAULT
	 * @param name Specifies the name of the wsdl Signature.
	 */
	public static Signature create(Message msg, ExtendedElement[] ea, int sigType, String name)
	{
        Vector extElements=toVector(ea);
        return new Signature(msg, extElements, sigType, name);
	}

	/**
	 * Returns wsdl namespace qualified Message reference.
	 */
	public Message getMessage()
	{
		return _msg;
	}

	/**
	 * Returns the name of this signature.
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Returns a QName for the Signature entity. All elements with
	 * in a portType are locally scoped. This method returns
	 * <code>null</code>
	 */
	public QName getQName()
	{
		return null;
	}

	/**
	 * Returns any additional extension element information for the Signature
	 * definitions. It will indicate the Bindings to protocols.
	 * 
	 * @return eea list of extended elements. Returns <code>null</code> if no
	 *         extended elements are defined.
	 */
	public ExtendedElement[] getExtendedElements()
	{
		if (_extElements != null)
		{
            int len = _extElements.size();
            ExtendedElement[] eArray = new ExtendedElement[len];
            // Returns a copy, so the caller cannot change this signature's extension elements
            // through it.
            _extElements.copyInto(eArray);
			return eArray;
		}
		return null;
	}

	/**
	 * Returns a single extension element information for this signature. It will
	 * indicate the Bindings to protocols.
	 * 
	 * @param qName extension element qualified name.
	 * @return eea extended element with the qualified name. Returns
	 *         <code>null</code> if no such extended element is defined.
	 */
	public ExtendedElement getExtendedElement(QName qName) {

		if (_extElements == null) {
			return null;
		}
		ExtendedElement ee = null;

		for (int i = 0; i < _extElements.size(); i++) {
			ee = (ExtendedElement) _extElements.elementAt(i);
			// Compares QNames by value, so an equal but separate QName instance also matches.
			if (ee.getQName() == qName || (qName != null && qName.equals(ee.getQName()))) {
				return ee;
			}
		}

		return null;
	}

	public int getSigType()
	{
		return _sigType;
	}

	public boolean hasQName()
	{
		return false;
	}
	
	public int getComponentType()
	{
		return 9;
	}
}
