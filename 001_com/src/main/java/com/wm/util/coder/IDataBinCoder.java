package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The binary coding of records: a signature, the version, then the record. A record is its
 * element count and each key with its value; a value is a tag byte and its content: strings and
 * keys as UTF-8, numbers, booleans, dates and byte arrays in their binary form, nested records,
 * arrays (the component class, the length, the elements), IDataCodable and ValuesCodable objects
 * (the class and their record), any other Serializable object as Java serialization (read back
 * only for the classes XMLCoder reads in its object elements), and a StringCodable as its class
 * and string. Decoded records are Values.
 */
public class IDataBinCoder extends Coder {

    static final int HIGHEST_VERSION = 2;

    static final byte NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, DOUBLE = 4, FLOAT = 5, BOOLEAN = 6,
            SHORT = 7, BYTE = 8, CHARACTER = 9, BYTES = 10, DATE = 11, RECORD = 12, ARRAY = 13,
            IDATA_CODABLE = 14, VALUES_CODABLE = 15, SERIALIZED = 16, STRING_CODABLE = 17;

    protected int version = HIGHEST_VERSION;

    public static int getHighestVersionSupported() {
        return HIGHEST_VERSION;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContentType() {
        return "application/x-wmidatabin";
    }

    /** @return the four bytes every coded record begins with. */
    protected byte[] signature() {
        return "IDBC".getBytes(StandardCharsets.US_ASCII);
    }

    protected int highestVersion() {
        return HIGHEST_VERSION;
    }

    public void encode(OutputStream os, IData data) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        out.write(signature());
        out.writeByte(version);
        writeRecord(out, data);
        out.flush();
    }

    public Values decode(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        byte[] sig = new byte[4];
        in.readFully(sig);
        if (!java.util.Arrays.equals(sig, signature()))
            throw new IOException("not a " + getContentType() + " stream");
        int v = in.readUnsignedByte();
        if (v < 1 || v > highestVersion())
            throw new IOException("coding version " + v + " not supported (highest " + highestVersion() + ")");
        return readRecord(in);
    }

    private void writeRecord(DataOutputStream out, IData data) throws IOException {
        int n = 0;
        IDataCursor c = data.getCursor();
        while (c.next())
            n++;
        out.writeInt(n);
        c = data.getCursor();
        while (c.next()) {
            writeString(out, c.getKey());
            writeValue(out, c.getValue());
        }
        c.destroy();
    }

    private Values readRecord(DataInputStream in) throws IOException {
        int n = in.readInt();
        Values v = new Values(n);
        IDataCursor c = v.getCursor();
        for (int i = 0; i < n; i++) {
            String key = readString(in);
            c.insertAfter(key, readValue(in));
        }
        c.destroy();
        return v;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0)
            return null;
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private void writeValue(DataOutputStream out, Object o) throws IOException {
        if (o == null) {
            out.writeByte(NULL);
        } else if (o instanceof String) {
            out.writeByte(STRING);
            writeString(out, (String) o);
        } else if (o instanceof Integer) {
            out.writeByte(INTEGER);
            out.writeInt(((Integer) o).intValue());
        } else if (o instanceof Long) {
            out.writeByte(LONG);
            out.writeLong(((Long) o).longValue());
        } else if (o instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble(((Double) o).doubleValue());
        } else if (o instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat(((Float) o).floatValue());
        } else if (o instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) o).booleanValue());
        } else if (o instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort(((Short) o).shortValue());
        } else if (o instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte(((Byte) o).byteValue());
        } else if (o instanceof Character) {
            out.writeByte(CHARACTER);
            out.writeChar(((Character) o).charValue());
        } else if (o instanceof byte[]) {
            out.writeByte(BYTES);
            out.writeInt(((byte[]) o).length);
            out.write((byte[]) o);
        } else if (o.getClass() == Date.class) {
            out.writeByte(DATE);
            out.writeLong(((Date) o).getTime());
        } else if (o instanceof IDataCodable) {
            out.writeByte(IDATA_CODABLE);
            writeString(out, o.getClass().getName());
            writeRecord(out, ((IDataCodable) o).getIData());
        } else if (o instanceof ValuesCodable) {
            out.writeByte(VALUES_CODABLE);
            writeString(out, o.getClass().getName());
            writeRecord(out, ((ValuesCodable) o).getValues());
        } else if (o instanceof IData) {
            out.writeByte(RECORD);
            writeRecord(out, (IData) o);
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            out.writeByte(ARRAY);
            writeString(out, a.getClass().getComponentType().getName());
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++)
                writeValue(out, a[i]);
        } else if (o instanceof StringCodable) {
            out.writeByte(STRING_CODABLE);
            writeString(out, o.getClass().getName());
            writeString(out, o.toString());
        } else if (o instanceof Serializable) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(b);
            oos.writeObject(o);
            oos.close();
            out.writeByte(SERIALIZED);
            out.writeInt(b.size());
            b.writeTo(out);
        } else {
            // neither codable nor serializable: its string form is what can be kept
            out.writeByte(STRING);
            writeString(out, o.toString());
        }
    }

    private Object readValue(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
        case NULL: return null;
        case STRING: return readString(in);
        case INTEGER: return Integer.valueOf(in.readInt());
        case LONG: return Long.valueOf(in.readLong());
        case DOUBLE: return Double.valueOf(in.readDouble());
        case FLOAT: return Float.valueOf(in.readFloat());
        case BOOLEAN: return Boolean.valueOf(in.readBoolean());
        case SHORT: return Short.valueOf(in.readShort());
        case BYTE: return Byte.valueOf(in.readByte());
        case CHARACTER: return Character.valueOf(in.readChar());
        case BYTES: {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        }
        case DATE: return new Date(in.readLong());
        case RECORD: return readRecord(in);
        case IDATA_CODABLE: {
            String cls = readString(in);
            Values rec = readRecord(in);
            try {
                IDataCodable o = (IDataCodable) loadClass(cls).getDeclaredConstructor().newInstance();
                o.setIData(rec);
                return o;
            } catch (Exception e) {
                JournalLogger.logError(2, JournalLogger.FAC_CODER, new Object[] {cls, Values.class.getName(), e});
                return rec;
            }
        }
        case VALUES_CODABLE: {
            String cls = readString(in);
            Values rec = readRecord(in);
            try {
                ValuesCodable o = (ValuesCodable) loadClass(cls).getDeclaredConstructor().newInstance();
                o.setValues(rec);
                return o;
            } catch (Exception e) {
                JournalLogger.logError(3, JournalLogger.FAC_CODER, cls, e);
                return rec;
            }
        }
        case STRING_CODABLE: {
            String cls = readString(in);
            String s = readString(in);
            try {
                return loadClass(cls).getMethod("create", String.class).invoke(null, s);
            } catch (Exception e) {
                JournalLogger.logError(4, JournalLogger.FAC_CODER, new Object[] {cls, s, e});
                return s;
            }
        }
        case ARRAY: {
            String cls = readString(in);
            Object[] a = new Object[in.readInt()];
            for (int i = 0; i < a.length; i++)
                a[i] = readValue(in);
            return toArray(cls, a);
        }
        case SERIALIZED: {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            try {
                ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(b)) {
                    protected Class resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        return loadClass(desc.getName());
                    }
                };
                // only the classes XMLCoder reads in its object elements
                objects.setObjectInputFilter(XMLCoder.OBJECT_CLASSES);
                return objects.readObject();
            } catch (ClassNotFoundException e) {
                JournalLogger.logError(5, JournalLogger.FAC_CODER, e);
                return null;
            }
        }
        default:
            throw new IOException("unknown value tag " + tag);
        }
    }

    /**
     * The items in an array of the named component class or, where they don't fit it (an IData
     * class's items come back as plain records), in a Values[], IData[] or Object[] one.
     */
    static Object[] toArray(String cls, Object[] items) {
        List<Class> types = new ArrayList<>(List.of(Values.class, IData.class));
        try {
            types.add(0, loadClass(cls));
        } catch (ClassNotFoundException e) {
            JournalLogger.logError(6, JournalLogger.FAC_CODER, cls);
        }
        for (Class t : types) {
            try {
                Object[] a = (Object[]) Array.newInstance(t, items.length);
                System.arraycopy(items, 0, a, 0, items.length);
                return a;
            } catch (ArrayStoreException e) {
                // an item doesn't fit t: the next type
            }
        }
        return items;
    }

    static Class loadClass(String name) throws ClassNotFoundException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(name, false, cl != null ? cl : IDataBinCoder.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return Class.forName(name);
        }
    }
}
