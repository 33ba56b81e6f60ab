/*
 * Offers two static ways to get a Reader from an InputStream, one also taking a charset name; both
 * return null.
 */
package org.apache.crimson.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class XmlReaderGetter
{
    public static Reader createReader(InputStream inputStream) throws IOException
    {
        return null;
    }

    public static Reader createReader(InputStream inputStream, String charset) throws IOException
    {
        return null;
    }
}
