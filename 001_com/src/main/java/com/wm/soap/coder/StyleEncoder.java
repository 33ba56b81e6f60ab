package com.wm.soap.coder;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes values in one encoding style.
 */
abstract class StyleEncoder
{
    /**
     * Output goes straight into this writer; it is neither flushed nor closed here.
     */
    Writer _writer;
    Context _context;

    StyleEncoder(Writer writer, Context context)
    {
	_writer = writer;
	_context = context;
    }

    /** Writes value as an element named name. */
    abstract void encode(String name, Object value)
	throws IOException;
}
