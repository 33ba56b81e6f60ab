package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a binding for a WSDL portType.
 * A Binding is composed of 
 * <ul>
 * <li>a qualified name identifies the binding.
 * <li>The portType it binds.
 * <li>binding infomation for operations listed in the portType. 
 * <li>Any additional extended element information.
 * </ul>
 */
public class Binding extends WSDComponent
{
	/**
	 * Used as the binding's identity; getName returns null, so lookups by name never find a
	 * binding.
	 */
	QName _bindingName;

	Folder _type;

	/**
	 * Holds OperationBindingInfo objects in insertion order; null until create receives operations
	 * or addOperation is first called.
	 */
	Vector _boperations;

	// extension elements, looked up by QName
	Hashtable _extElements;

	/**
	 * Private constructors force construction through create, which converts the arrays into the
	 * Vector and Hashtable this class stores.
	 */
	private Binding()
	{
	}

	private Binding(QName bindingName, Folder type, Vector opers, Hashtable extElements)
	{
		_bindingName = bindingName;
		_type = type;
		_boperations = opers;
		_extElements = extElements;
	}

	/**
	 * Creates a new Binding object.
	 * 
	 * @param bindingName
	 *            Name for the binding. This is the QName of the binding.
	 * @param type
	 *            Reference to the portType of this binding.
	 * @param oa
	 *            OperationBindingInfos for the operations defined in the
	 *            referenced portType.
	 * @param ea
	 *            Additional extension Elements for the protocol Bindings.
	 */
	public static Binding create(QName bindingName, Folder type, OperationBindingInfo[] oa, ExtendedElement[] ea)
	{
		Vector opers = toVector(oa);
		Hashtable extElements = toHashtable(ea);
		return new Binding(bindingName, type, opers, extElements);
	}

	/**
	 * Returns a reference to the referenced portType defined for this binding.
	 */
	public Folder getPortType()
	{
		return _type;
	}

	/**
	 * Returns binding information for all the contained operations in this
	 * binding. Will return <code>null</code> if no binding information is
	 * specified for this binding.
	 */
	public OperationBindingInfo[] getOperationInfos()
	{
		// Returns a fresh array, so reordering or nulling its entries leaves the binding
		// unchanged.
		if (_boperations != null)
		{
			int len = _boperations.size();
			OperationBindingInfo[] oa = new OperationBindingInfo[len];
			_boperations.copyInto(oa);
			return oa;
		}
		return null;
	}

	/**
	 * Returns binding information for an operation defined for this binding.
	 * Searches for a operation Binding based on the operation name. It will return
	 * <code>null</code> if no operation is found with the given name.
	 */
	public OperationBindingInfo getOperationInfo(String ncName)
	{

		// Linear scan over a copy; the first entry whose name equals ncName wins when several
		// share a name.
		OperationBindingInfo[] oa = getOperationInfos();

		if (oa != null)
		{
			OperationBindingInfo o = null;
			String temp = null;
			for (int i = 0; i < oa.length; i++)
			{
				o = oa[i];
				// temp is not reset for a null entry, so a null slot is compared using the
				// previous entry's name and may return null as the match.
				if (o != null)
				{
					temp = o.getName();
				}
				if (temp != null && temp.equals(ncName))
				{
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * Returns any additional extension element information for the Binding. These
	 * elements will indicate protocol for this binding. Will return
	 * <code>null</code> if there is no extension information specified.
	 */
	public ExtendedElement[] getExtendElements() {
		if (_extElements == null) {
			return null;
		}
		ExtendedElement[] eea = new ExtendedElement[_extElements.size()];

		hashCopyInto(_extElements, eea);

		return eea;
	}

	public ExtendedElement getExtendedElement(QName qName) {
		// Hashtable lookup, so it depends on QName's equals and hashCode rather than on identity.
		return (_extElements != null) ? (ExtendedElement) _extElements.get(qName) : null;
	}

	/**
	 * Returns the qualified name of the binding.
	 */
	public QName getQName()
	{
		return _bindingName;
	}

	/**
	 * Returns <code>null</code>; a binding is identified by its qualified name.
	 */
	public String getName()
	{
		return null;
	}

	public boolean hasQName()
	{
		return true;
	}

	/**
	 * Lazily creates the list so a binding created with no operations can still gain them.
	 */
	public void addOperation(OperationBindingInfo o)
	{
		if (_boperations != null)
		{
			_boperations.addElement(o);
		}
		else
		{
			_boperations = new Vector();
			_boperations.addElement(o);
		}
	}

	/**
	 * Always returns false and leaves the list unchanged.
	 */
	public boolean removeOperation(OperationBindingInfo o)
	{
		//Todo--remove the operation;
		return false;
	}

	public int getComponentType()
	{
		return 3;
	}

	/**
	 * Returns 2 for SOAP 1.1, 1 for HTTP, 3 for MIME and 5000 otherwise.
	 */
	public int getProtocol()
	{
		// Order decides the result when several extension elements are present: SOAP 1.1 wins over
		// HTTP, which wins over MIME. Returns 5000 when the binding was created
		// without extension elements.
		if (_extElements == null)
			return 5000;
		if (_extElements.containsKey(SOAP_BINDING_1_1))
			return 2;
		else if (_extElements.containsKey(HTTP_BINDING))
			return 1;
		else if (_extElements.containsKey(MIME_BINDING))
			return 3;
		return 5000;
	}
}
