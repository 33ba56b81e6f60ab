/*
 * Holds one lexical token: its type, its value, an extra object and where it lies in the input.
 * start and linestart are offsets into the input; ParseException derives the column from start -
 * linestart and takes linenum as its line number.
 */
package COM.velderia.api.util.lexer;

import COM.velderia.api.util.parser.ParserToken;

/**
*  A lexical token with its type, value and position in the input.
*/

public class Token implements ParserToken
{
	public short type;
	public Object value;
	public Object obj;
	public int start;
	public int linestart;
	public int linenum;

	public Token()
	{
	}
	
	public Token(Token src)
	{
		copyFrom(src);
	}

	/**
	 * Casts to Token, so any other ParserToken type throws ClassCastException; a null source
	 * resets every field to zero or null.
	 */
	public void copyFrom(ParserToken tok)
	{
		Token src = (Token) tok;
		if (src != null) {
			type = src.type;
			value = src.value;
			obj = src.obj;
			start = src.start;
			linestart = src.linestart;
			linenum = src.linenum;
		} else {
			type = 0;
			value = null;
			obj = null;
			start = 0;
			linestart = 0;
			linenum = 0;
		}
	}

	public String toString()
	{
		return "[Token: type=" + type + " value=" + value + " obj=" + obj + " start=" + start + " linestart=" + linestart + " linenum=" + linenum + "]";
	}
}
