package COM.velderia.api.client;

import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * Formats strings with references <code>${field_name}</code> to the fields of an event.
 * A "$" not followed by "{", or a "${" without its closing brace, is literal text.
 */
class BrokerFormat
{
    /**
     * Splits a format string into literal and reference tokens.
     */
    static Vector preparse(String fmt)
    {
        Vector tokens = new Vector();
        // A null format gives no tokens, so assemble then returns an empty string.
        if (fmt == null) {
            return tokens;
        }
        StringBuffer text = new StringBuffer();
        int i = 0;
        while (i < fmt.length()) {
            int start = fmt.indexOf("${", i);
            // The closing brace is searched only after the "${", so "a}${b}" gives the literal
            // "a}" and then the reference "b".
            int end = start < 0 ? -1 : fmt.indexOf('}', start + 2);
            // Without a complete "${...}" the rest is literal, e.g. "x${y" stays a single literal
            // token.
            if (start < 0 || end < 0) {
                text.append(fmt.substring(i));
                break;
            }
            // Text before a reference is flushed first, so tokens keep their order and adjacent
            // references get no empty literal between them.
            text.append(fmt, i, start);
            if (text.length() > 0) {
                tokens.addElement(new BrokerFormatToken(text.toString(), false));
                text.setLength(0);
            }
            // "${}" gives a reference with an empty name.
            tokens.addElement(new BrokerFormatToken(fmt.substring(start + 2, end), true));
            i = end + 1;
        }
        if (text.length() > 0) {
            tokens.addElement(new BrokerFormatToken(text.toString(), false));
        }
        return tokens;
    }

    static String assemble(BrokerEvent event, Vector tokens) throws BrokerException
    {
        return assemble(event, tokens, Locale.getDefault());
    }

    /**
     * Replaces each reference by the value of the event field of that name.
     */
    static String assemble(BrokerEvent event, Vector tokens, Locale locale) throws BrokerException
    {
        StringBuffer buf = new StringBuffer();
        for (int t = 0; t < tokens.size(); t++) {
            BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
            if (!token.isReference()) {
                buf.append(token.getValue());
                continue;
            }
            BrokerField field = event.getField(token.getValue());
            appendValue(buf, field.type, field.value, locale);
        }
        return buf.toString();
    }

    private static void appendValue(StringBuffer buf, short type, Object value, Locale locale)
    {
        // A null field value appends nothing.
        if (value == null) {
            return;
        }
        // Elements are joined with ", " and formatted recursively, e.g. {1, 2, 3} gives "1, 2, 3";
        // a null element still gets its separator.
        if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    buf.append(", ");
                }
                appendValue(buf, type, Array.get(value, i), locale);
            }
        }
        else if (value instanceof Float || value instanceof Double) {
            buf.append(getNumberFormat(locale).format(((Number) value).doubleValue()));
        }
        else if (value instanceof BrokerDate) {
            buf.append(((BrokerDate) value).toString(locale));
        }
        else {
            buf.append(value.toString());
        }
    }

    /**
     * The number format for floating point values in the locale.
     */
    static NumberFormat getNumberFormat(Locale locale)
    {
        // A null locale falls back to the default. Grouping is off and up to 16 fraction digits
        // are kept, so 1234.5678 prints as "1234.5678", not "1,234.568".
        NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(16);
        return nf;
    }
}
