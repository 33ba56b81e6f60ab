package com.wm.lang.wsdl;

import com.wm.lang.ns.NSRecord;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 
 * Represents an input, output or fault message by specifying multiple parts and
 * matching them with a specific type system. Each part represents some portion
 * of the message and when combined with all of its parts it forms a complete
 * interface message. The types referred to by each part can come from a specific
 * schema or any other type system that is specified globally and not in the
 * WSDL.
 */
public class Message extends WSDComponent
{
	QName _name;

	/**
	 * Part objects in declaration order; getPart relies on names being unique and returns the
	 * first match.
	 */
	Vector _parts;
	NSRecord _record = null;
	Vector _xsdUrl = null;
	/**
	 * These flags only record how the message is to be encoded; nothing in this class reads them.
	 */
	boolean _useSoapArray = false;
	String _typeNameURI;
	boolean _isHttpGetPost = false;
	boolean _isSoapRpc;
	ArrayList _partInfoFromRecord;
	
	private Message()
	{
	}

	private Message(QName name, Vector parts)
	{
		_name = name;
		_parts = parts;
	}

	/**
	 * Creates and initializes a new <tt>Message</tt> object.
	 * 
	 * @param name
	 *            Uniquely qualifiable message name.
	 * @param pa
	 *            Parts that wrap up logical parts of the message. These should
	 *            be able to uniquely identify parts based on their names.
	 */
	public static Message create(QName name, Part[] pa)
	{
		Vector parts = toVector(pa);
		return new Message(name, parts);
	}

	/**
	 * Returns qualified name for this message.
	 */
	public QName getQName()
	{
		return _name;
	}

	/**
	 * Returns <code>null</code>; a message is identified by its qualified name.
	 */
	public String getName()
	{
		return null;
	}

	/**
	 * Returns all the parts defined for this message. Returns <tt>null</tt>
	 * if this message does not contain any parts.
	 */
	public Part[] getParts()
	{
		if (_parts != null)
		{
			int len = _parts.size();
			Part[] partArray = new Part[len];
			_parts.copyInto(partArray);
			return partArray;
		}
		return null;
	}

	/**
	 * Returns a Part based on its name. Searches for a part with a given name and
	 * returns <tt>null</tt> If no parts matches the given name.
	 */
	public Part getPart(String ncName)
	{

		Part[] pa = getParts();
		if (pa != null)
		{
			// Throws NullPointerException if the parts contain a null entry, because getName is
			// called without a check.
			for (int i = 0; i < pa.length; i++)
			{
				String temp = pa[i].getName();
				if (temp != null && temp.equals(ncName))
				{
					return pa[i];
				}
			}
		}
		return null;
	}

	/**
	 * Returns the NSRecord for this wsdl.
	 *  
	 */
	public NSRecord getNSRecord()
	{
		return _record;
	}

	/**
	 * Adds an NSRecord to this wsdl.
	 * 
	 * @param record
	 *            NSRecord for this wsdl.
	 */
	public void setNSRecord(NSRecord record)
	{
		_record = record;
	}

	/**
	 * Returns the namespace and URI import pair.
	 *  
	 */
	public Vector getXSDUrlPairs()
	{
		// Returns the live list, not a copy; each element is a String[2] of {namespace, location}.
		return _xsdUrl;
	}

	/**
	 * Adds a namespace and URI import pair.
	 */
	public void addXSDUrl(String nsUrl, String locationUrl)
	{
		if (_xsdUrl == null)
		{
			// Created on first use, so getXSDUrlPairs returns null until a pair has been added.
			_xsdUrl = new Vector(2);
		}
		String[] pair = new String[2];
		pair[0] = nsUrl;
		pair[1] = locationUrl;
		_xsdUrl.addElement(pair);
	}

	public boolean hasQName()
	{
		return true;
	}

	public boolean isUseSoapArray()
	{
		return _useSoapArray;
	}

	public void setUseSoapArray(boolean use)
	{
		_useSoapArray = use;
	}

	public boolean useHttpGetPost()
	{
		return _isHttpGetPost;
	}

	public void setUseHttpGetPost(boolean use)
	{
		_isHttpGetPost = use;
	}

	public boolean useSoapRpc()
	{
		return _isSoapRpc;
	}

	public void setUseSoapRpc(boolean use)
	{
		_isSoapRpc = use;
	}
	/**
	 * Sets the namespace URI of the parameter type.
	 */
	public void setTypeNameURI(String uri)
	{
		_typeNameURI = uri;
	}

	/**
	 * Returns the namespace URI of the parameter type.
	 */
	public String getTypeNameURI()
	{
		return _typeNameURI;
	}

	public void setPartInfoFromRecord(ArrayList list){
		_partInfoFromRecord = list;
	}
	
	public ArrayList getPartInfoFromRecord()
	{
		return _partInfoFromRecord;
	}
	
	/**
	 * Always returns false and leaves the parts unchanged.
	 */
	public boolean removePart(Part part)
	{
		// need to implement this method
		return false;
	}

	public int getComponentType()
	{
		return 6;
	}
}
