package COM.velderia.api.client;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A regular expression of a filter's regexpMatch. A constant pattern is compiled once and stored
 * in the filter code as its UTF-8 bytes.
 */
class Regexp
{
    private final String source;
    private final Pattern pattern;

    Regexp(String source) throws RegexpException
    {
        this.source = source;
        try {
            pattern = Pattern.compile(source);
        }
        catch (PatternSyntaxException ex) {
            // Only the description is kept, without the error index. Callers then deal with a
            // single RegexpException type.
            throw new RegexpException(ex.getDescription());
        }
    }

    // Reads a pattern stored by getPacked.
    Regexp(byte[] code, int index, int len) throws RegexpException
    {
        // Decodes len bytes as UTF-8, the reverse of getPacked.
        this(new String(code, index, len, StandardCharsets.UTF_8));
    }

    // True if the pattern matches somewhere in s at or after start.
    boolean exec(String s, int start) throws RegexpException
    {
        if (s == null) {
            throw new RegexpException("null string");
        }
        // find(start) searches from start onward, not only at start. start must lie between 0 and
        // s.length().
        return pattern.matcher(s).find(start);
    }

    int getPackedLength()
    {
        // This is the byte length, not the character length. For example, "é" is 1 character but 2
        // bytes. It must agree with getPacked so the code buffer is sized right.
        return source.getBytes(StandardCharsets.UTF_8).length;
    }

    // Stores the pattern at index; returns the number of bytes written.
    int getPacked(byte[] code, int index)
    {
        byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
        // code needs getPackedLength() free bytes from index onward.
        System.arraycopy(bytes, 0, code, index, bytes.length);
        return bytes.length;
    }
}
