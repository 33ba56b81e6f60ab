package com.wm.lang.wsdl;

import com.wm.util.QName;

/**
 * <p>
 * This class represents a Port entity defined in a Service. Port entity
 * declares a network address for a concrete implementation of the port's binding.
 */
public class Port extends WSDComponent
{
	/**
	 * The Binding is held by reference, so changes to it show through this port.
	 */
	Binding _binding;
	String _name;
	/**
	 * A single network element, such as an address, for the binding's protocol; it may be null.
	 */
	ExtendedElement _extElement;
	


	private Port()
	{
	}

	private Port(String name, Binding binding, ExtendedElement extElement)
	{
		_name = name;
		_binding = binding;
		_extElement = extElement;
	}
	
	/**
	 * Creates a new Port object.
	 * 
	 * @param name
	 *            Name of the Port.
	 * @param binding
	 *            Reference to the binding.
	 * @param ea
	 *            network element for a protocol binding.
	 */
	public static Port create(String name, Binding binding, ExtendedElement ea){
		return new Port(name, binding, ea);
	}
	
	/**
	 * Returns a reference to the binding defined on this port.
	 */
	public Binding getBinding()
	{
		return _binding;
	}

	/**
	 * Returns name of the port.
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Returns a Qname for the port entity. Port entity needs
	 * no qualified name. Returns <code>null</code>
	 */
	public QName getQName()
	{
		return null;
	}

	public ExtendedElement getExtendedElement()
	{
		return _extElement;
	}

	public boolean hasQName()
	{
		return false;
	}

	/**
	 * Component type 2; the value distinguishes ports from the other WSDL components.
	 */
	public int getComponentType()
	{
		return 2;
	}
}
