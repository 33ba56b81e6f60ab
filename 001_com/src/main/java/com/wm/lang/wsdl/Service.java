package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/**
 * A service: its ports and extensibility elements.
 */
public class Service extends WSDComponent
{
    final QName name;
    final Vector ports;
    final Vector extElements;

    Service(QName name, Vector ports, Vector extElements)
    {
	this.name = name;
	// Null ports become empty, but null extElements stay null. So getPorts never returns null,
	// while getExtendElements can.
	this.ports = ports == null ? new Vector() : ports;
	this.extElements = extElements;
    }

    public static Service create(QName name, Port[] ports, ExtendedElement[] extElements)
    {
	return new Service(name, toVector(ports), toVector(extElements));
    }

    public Port[] getPorts()
    {
	Port[] p = new Port[ports.size()];
	ports.copyInto(p);
	return p;
    }

    public ExtendedElement[] getExtendElements()
    {
	if (extElements == null)
	    return null;
	ExtendedElement[] e = new ExtendedElement[extElements.size()];
	extElements.copyInto(e);
	return e;
    }

    public QName getQName()
    {
	return name;
    }

    public String getName()
    {
	// Null when the service has no QName.
	return name == null ? null : name.getNCName();
    }

    public boolean hasQName()
    {
	return true;
    }

    public int getComponentType()
    {
	return SERVICE;
    }
}
