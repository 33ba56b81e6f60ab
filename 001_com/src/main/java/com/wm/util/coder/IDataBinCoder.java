package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * Writes IData documents in a compact binary form and reads them back (as Values): strings,
 * nested documents and arrays of them are tagged; other values go by Java serialization.
 */
public class IDataBinCoder
{
    public static final String CONTENT_TYPE = "application/wm-idata-bin";
    static final int MAGIC = 0x49444231;
    static final int HIGHEST_VERSION = 1;

    static final byte NULL = 0, STRING = 1, IDATA = 2, ARRAY = 3, OBJECT = 4;

    private int version = HIGHEST_VERSION;

    public static int getHighestVersionSupported()
    {
	return HIGHEST_VERSION;
    }

    public void setVersion(int version)
    {
	if (version < 1 || version > HIGHEST_VERSION)
	    throw new IllegalArgumentException("unsupported version " + version);
	this.version = version;
    }

    public String getContentType()
    {
	return CONTENT_TYPE;
    }

    public void encode(OutputStream out, IData data)
	throws IOException
    {
	DataOutputStream o = new DataOutputStream(out);
	o.writeInt(MAGIC);
	o.writeByte(version);
	write(o, data);
	o.flush();
    }

    public byte[] encodeToBytes(IData data)
	throws IOException
    {
	java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
	encode(b, data);
	return b.toByteArray();
    }

    public IData decode(InputStream in)
	throws IOException
    {
	DataInputStream i = new DataInputStream(in);
	if (i.readInt() != MAGIC)
	    throw new IOException("not an IData binary stream");
	int v = i.readByte();
	if (v < 1 || v > HIGHEST_VERSION)
	    throw new IOException("unsupported version " + v);
	Object o = read(i);
	if (!(o instanceof IData))
	    throw new IOException("no document in the stream");
	return (IData)o;
    }

    public IData decodeFromBytes(byte[] bytes)
	throws IOException
    {
	return decode(new ByteArrayInputStream(bytes));
    }

    private void write(DataOutputStream o, Object v)
	throws IOException
    {
	if (v == null) {
	    o.writeByte(NULL);
	} else if (v instanceof String) {
	    o.writeByte(STRING);
	    o.writeUTF((String)v);
	} else if (v instanceof IData) {
	    o.writeByte(IDATA);
	    IDataCursor c = ((IData)v).getCursor();
	    int n = 0;
	    for (boolean more = c.first(); more; more = c.next())
		n++;
	    o.writeInt(n);
	    for (boolean more = c.first(); more; more = c.next()) {
		o.writeUTF(c.getKey());
		write(o, c.getValue());
	    }
	    c.destroy();
	} else if (v instanceof Object[] && component(v.getClass().getComponentType()) != null) {
	    o.writeByte(ARRAY);
	    o.writeUTF(component(v.getClass().getComponentType()));
	    o.writeInt(Array.getLength(v));
	    for (int k = 0; k < Array.getLength(v); k++)
		write(o, Array.get(v, k));
	} else if (v instanceof Serializable) {
	    o.writeByte(OBJECT);
	    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
	    ObjectOutputStream oo = new ObjectOutputStream(b);
	    oo.writeObject(v);
	    oo.close();
	    o.writeInt(b.size());
	    o.write(b.toByteArray());
	} else {
	    throw new IOException("cannot encode " + v.getClass().getName());
	}
    }

    /** @return the name arrays of c are written under, or null for arrays written as objects. */
    private static String component(Class c)
    {
	if (c == String.class)
	    return "S";
	if (IData.class.isAssignableFrom(c))
	    return "D";
	if (c == Object.class)
	    return "O";
	if (c.isArray() && component(c.getComponentType()) != null)
	    return "[" + component(c.getComponentType());
	return null;
    }

    private static Class componentClass(String s)
    {
	switch (s.charAt(0)) {
	case 'S': return String.class;
	case 'D': return Values.class;
	case 'O': return Object.class;
	default: return Array.newInstance(componentClass(s.substring(1)), 0).getClass();
	}
    }

    private Object read(DataInputStream i)
	throws IOException
    {
	switch (i.readByte()) {
	case NULL:
	    return null;
	case STRING:
	    return i.readUTF();
	case IDATA: {
	    int n = i.readInt();
	    Values v = new Values(n);
	    for (int k = 0; k < n; k++) {
		String key = i.readUTF();
		v.put(key, read(i));
	    }
	    return v;
	}
	case ARRAY: {
	    Class c = componentClass(i.readUTF());
	    int n = i.readInt();
	    Object a = Array.newInstance(c, n);
	    for (int k = 0; k < n; k++)
		Array.set(a, k, read(i));
	    return a;
	}
	case OBJECT: {
	    byte[] b = new byte[i.readInt()];
	    i.readFully(b);
	    try {
		return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
	    } catch (ClassNotFoundException x) {
		throw new IOException(x.toString());
	    }
	}
	default:
	    throw new IOException("bad tag in IData binary stream");
	}
    }
}
