package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/**
 * This class captures the Binding information for an Operation entity in a
 * portType. Contains the operation name, which doesnot have the namespace of
 * the wsdl. It contains protocol bindings for each of the input, output and
 * fault signature referenced in the operation of a portType. Additionally it
 * can contain extended elements.
 */
public class OperationBindingInfo extends WSDComponent
{
	String _name;

	Signature _input;
	Signature _output;
	Signature[] _fault;
	/**
	 * Kept as an ordered Vector, unlike Binding's Hashtable, so duplicates are kept and lookup is
	 * a linear scan.
	 */
	Vector _extElements;

	private OperationBindingInfo()
	{
	}

	private OperationBindingInfo(	String name, Signature input,
									Signature output,
									Signature[] fault,
									Vector extElements)
	{
		_name = name;
		_input = input;
		_output=output;
		_fault=fault;
		_extElements = extElements;
	}

	/**
	 * Creates a new OperationBindingInfo object.
	 * 
	 * @param name
	 *            The name of the operation defined in a refrenced portType.
	 * @param input
	 *            The input signature for this opreation.
	 * @param output
	 *            The output signature for this opreation.
	 * @param fault
	 *            The fault signatures for this opreation.
	 * @param ea
	 *            Additional extension Elements.
	 */
	public static OperationBindingInfo create(	String name,
                               	Signature input,
							   	Signature output,
                               	Signature[] fault,
								ExtendedElement[] ea)
	{
        Vector extElements = toVector(ea);
        return new OperationBindingInfo(name, input, output,fault,extElements);
	}

	/**
	 * Returns input signature binding information for the operation.
	 */
	public Signature getInput()
	{
		return _input;
	}

	/**
	 * Returns output signature binding information for the operation.
	 */
	public Signature getOutput()
	{
		return _output;
	}

	/**
	 * Returns fault signature binding information for each fault defined for the
	 * operation.
	 */
	public Signature[] getFault()
	{
		return _fault;
	}

	/**
	 * Returns the name of the operation for this binding information.
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Returns <code>null</code>; operation bindings are identified by name.
	 */
	public QName getQName()
	{
		return null;
	}
	
	/**
	 * Always returns <code>false</code>.
	 * 
	 * @return <code>false</code> 
	 */
	public boolean hasQName()
	{
		return false;
	}

	/**
	 * Returns any additional extension element information for the
	 * OperationBindingInfo. It will return <code>null</code> if there is no
	 * extension information specified.
	 */
	public ExtendedElement[] getExtendElements()
	{
		if (_extElements == null)
		{
			return null;
		}
		// Returns a copy; editing the array does not change this binding's extension elements.
		ExtendedElement[] eea = new ExtendedElement[_extElements.size()];

		_extElements.copyInto(eea);

		return eea;
	}

	/**
	 * Returns a single extension element of this operation binding. Will return
	 * <code>null</code> if QName does not match to an extension element.
	 */
	public ExtendedElement getExtendedElement(QName qName)
	{
		if (_extElements == null)
		{
			return null;
		}
		ExtendedElement ee = null;

		for (int i = 0; i < _extElements.size(); i++)
		{
			ee = (ExtendedElement) _extElements.elementAt(i);
			// Compares QNames by value, so an equal but separate QName instance also matches.
			if (ee.getQName() == qName || (qName != null && qName.equals(ee.getQName())))
			{
				return ee;
			}
		}

		return null;
	}

	public int getComponentType()
	{
		return 8;
	}
}
