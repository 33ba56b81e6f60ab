// Stand-in for the broker server: reads and writes the packed event format of the broker client.
package brokerstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The packed event format as the client packs it: a header (event length, cookie, version, header
 * length, number of fields, type name), the body fields, then the envelope struct. A field is
 * "length type name-length name value", all big endian and padded to 4 bytes.
 */
final class PackedEvent
{
    private static final int COOKIE = 0xF0E0D0;
    private static final int PACK_VERSION = (1 << 16) | 1;

    static final short INT = 4;
    static final short LONG = 8;
    static final short BOOLEAN = 33;
    static final short UNICODE_STRING = 66;
    static final short STRING = 65;
    static final short SEQUENCE = 129;
    static final short STRUCT = 130;

    private PackedEvent()
    {
    }

    static int getInt(byte[] d, int off)
    {
        return (d[off] << 24) | ((d[off + 1] & 0xff) << 16) | ((d[off + 2] & 0xff) << 8) | (d[off + 3] & 0xff);
    }

    static int getShort(byte[] d, int off)
    {
        return (short) (((d[off] & 0xff) << 8) | (d[off + 1] & 0xff));
    }

    private static int round4(int x)
    {
        return (x + 3) & ~3;
    }

    // The event type name in the header.
    static String typeName(byte[] event)
    {
        int len = getShort(event, 28);
        return new String(event, 30, len, StandardCharsets.ISO_8859_1);
    }

    /**
     * The string and int fields of the envelope, by name (strings as String, ints as Integer).
     */
    static Map<String, Object> envelope(byte[] event)
    {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        int start = getInt(event, 0);
        if (start + 8 > event.length) {
            return fields;
        }
        int count = getShort(event, start + 4);
        int pos = start + 8;
        for (int i = 0; i < count && pos + 8 <= event.length; i++) {
            int len = getInt(event, pos);
            int type = getShort(event, pos + 4);
            int nameLen = getShort(event, pos + 6);
            String name = new String(event, pos + 8, nameLen, StandardCharsets.ISO_8859_1);
            int value = round4(pos + 8 + nameLen);
            if (type == UNICODE_STRING || type == STRING) {
                int bytes = getInt(event, value) - 4;
                fields.put(name, type == STRING
                           ? new String(event, value + 4, bytes, StandardCharsets.ISO_8859_1)
                           : new String(event, value + 4, bytes, StandardCharsets.UTF_16BE));
            }
            else if (type == INT) {
                fields.put(name, getInt(event, value));
            }
            pos += len;
        }
        return fields;
    }

    /**
     * The event with an envelope string field set (replaced if the envelope has it).
     */
    static byte[] withEnvelopeString(byte[] event, String name, String value)
    {
        int start = getInt(event, 0);
        int count = getShort(event, start + 4);
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        int pos = start + 8;
        int kept = 0;
        for (int i = 0; i < count; i++) {
            int len = getInt(event, pos);
            int nameLen = getShort(event, pos + 6);
            String n = new String(event, pos + 8, nameLen, StandardCharsets.ISO_8859_1);
            if (!n.equals(name)) {
                fields.write(event, pos, len);
                kept++;
            }
            pos += len;
        }
        byte[] f = field(name, UNICODE_STRING, value);
        fields.write(f, 0, f.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(event, 0, start);
        putInt(out, 8 + fields.size());
        putShort(out, kept + 1);
        putShort(out, 0);
        byte[] fb = fields.toByteArray();
        out.write(fb, 0, fb.length);
        return out.toByteArray();
    }

    /**
     * A packed event of the given type with the given body fields (String, Integer, Long,
     * Boolean, List of structs) and an empty envelope.
     */
    static byte[] build(String type_name, Map<String, Object> body)
    {
        byte[] name = type_name.getBytes(StandardCharsets.ISO_8859_1);
        int headerLength = round4(30 + name.length) + 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putInt(out, 0); // event length, set below
        putInt(out, COOKIE);
        putInt(out, PACK_VERSION);
        putInt(out, 0);
        putInt(out, headerLength);
        putInt(out, 0);
        putShort(out, body.size());
        putShort(out, 1);
        putShort(out, name.length);
        out.write(name, 0, name.length);
        while (out.size() < headerLength) {
            out.write(0);
        }
        for (Map.Entry<String, Object> e : body.entrySet()) {
            byte[] f = field(e.getKey(), e.getValue());
            out.write(f, 0, f.length);
        }
        byte[] data = out.toByteArray();
        int length = data.length;
        data[0] = (byte) (length >> 24);
        data[1] = (byte) (length >> 16);
        data[2] = (byte) (length >> 8);
        data[3] = (byte) length;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(data, 0, data.length);
        putInt(all, 8);   // empty envelope
        putShort(all, 0);
        putShort(all, 0);
        return all.toByteArray();
    }

    // A field of the value's type: String, Integer, Long, Boolean, or a List of structs (maps of fields).
    private static byte[] field(String name, Object v)
    {
        if (v instanceof Integer) {
            return field(name, INT, v);
        }
        if (v instanceof Long) {
            return field(name, LONG, v);
        }
        if (v instanceof Boolean) {
            return field(name, BOOLEAN, v);
        }
        if (v instanceof List) {
            return field(name, SEQUENCE, v);
        }
        return field(name, UNICODE_STRING, String.valueOf(v));
    }

    private static byte[] field(String name, short type, Object value)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        putInt(out, 0); // length, set below
        putShort(out, type);
        putShort(out, n.length);
        out.write(n, 0, n.length);
        pad(out);
        switch (type) {
            case INT:
                putInt(out, (Integer) value);
                break;
            case LONG:
                long l = (Long) value;
                putInt(out, (int) (l >> 32));
                putInt(out, (int) l);
                break;
            case BOOLEAN:
                out.write(((Boolean) value) ? 1 : 0);
                pad(out);
                break;
            case SEQUENCE: {
                // length, count, pad, element type, then each struct: length, field count, pad, fields
                ByteArrayOutputStream structs = new ByteArrayOutputStream();
                for (Object o : (List<?>) value) {
                    ByteArrayOutputStream fields = new ByteArrayOutputStream();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                        byte[] f = field((String) e.getKey(), e.getValue());
                        fields.write(f, 0, f.length);
                    }
                    putInt(structs, 8 + fields.size());
                    putShort(structs, ((Map<?, ?>) o).size());
                    putShort(structs, 0);
                    structs.write(fields.toByteArray(), 0, fields.size());
                }
                putInt(out, 12 + structs.size());
                putInt(out, ((List<?>) value).size());
                putShort(out, 0);
                putShort(out, STRUCT);
                out.write(structs.toByteArray(), 0, structs.size());
                break;
            }
            default:
                byte[] s = ((String) value).getBytes(StandardCharsets.UTF_16BE);
                putInt(out, 4 + s.length);
                out.write(s, 0, s.length);
                pad(out);
                break;
        }
        byte[] f = out.toByteArray();
        int len = f.length;
        f[0] = (byte) (len >> 24);
        f[1] = (byte) (len >> 16);
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        return f;
    }

    private static void pad(ByteArrayOutputStream out)
    {
        while ((out.size() & 3) != 0) {
            out.write(0);
        }
    }

    private static void putInt(ByteArrayOutputStream out, int v)
    {
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    private static void putShort(ByteArrayOutputStream out, int v)
    {
        out.write(v >> 8);
        out.write(v);
    }
}
