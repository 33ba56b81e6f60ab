package COM.velderia.api.util.lexer;

/**
 * Characters a lexer has read ahead: the buffer and the range of it not yet consumed, so another
 * lexer can go on where this one stopped.
 */
public class ReadBuffer
{
    public char[] buf;
    /**
     * start and end mark the unconsumed part of buf; the array is kept as given, not copied.
     */
    public int start;
    public int end;

    public ReadBuffer(char[] buf, int start, int end)
    {
        this.buf = buf;
        this.start = start;
        this.end = end;
    }
}
