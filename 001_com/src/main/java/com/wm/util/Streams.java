package com.wm.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Streams class provides simple utilities related to Streams, and provides
 * type GOFs for Streams.
 */
public class Streams
{
	/**
	 * Reads all bytes from an input stream.
	 * @param	is			the InputStream from which to read bytes.
	 */
	public static byte [] readFully(InputStream is)
        throws IOException
	{
		// A read that throws EOFException is treated the same as a -1 return. Zero-byte reads are
		// skipped, and the loop runs until end of stream, so an endless stream never returns.
		BufferedInputStream bi = new BufferedInputStream(is);
		ByteOutputBuffer os = new ByteOutputBuffer();
		int len = 0;
        byte [] tempIn = new byte[2048];
		while (len != -1)
        {
            try
            {
                len = bi.read(tempIn);
            }
            catch (java.io.EOFException e)
            {
                len = -1;
            }
			if (len > 0)
				os.write(tempIn, 0, len);
		}
		return os.toByteArray();
	}

	/**
	 * Reads size number bytes from an input stream.
	 * @param	is			the InputStream from which to read bytes.
     * @param	size		number of bytes to read
	 */
	public static byte [] readBytes(InputStream is, long size)
        throws IOException
	{
        ByteOutputBuffer os = new ByteOutputBuffer();
        byte [] b = new byte[1024];
        int bread;
        // A size above Integer.MAX_VALUE wraps on this cast. A negative result returns an empty
        // array straight away.
        int total = (int)size;
		while (total > 0)
        {
            try
            {
                bread = is.read(b, 0, Math.min(b.length, total));
            }
            catch (java.io.EOFException e)
            {
                bread = -1;
            }
            // End of stream before size bytes have arrived returns the shorter data without any
            // error.
            if (bread == -1)
            {
                return os.toByteArray();
            }
			if (bread > 0)
            {
				os.write(b,0,bread);
            }
            total -= bread;
		}
		return os.toByteArray();
	}

	/**
	 * Pipes all bytes between streams.
	 * @param	is		the InputStream from which to read bytes.
	 * @param	os		the OutputStream to which to write bytes.
	 */
	public static void pipe(InputStream is, OutputStream os)
        throws IOException
	{
        pipe(is, os, 2048, 0, true);
    }

	/**
	 * Pipes all bytes between streams.
	 *
	 * @param	is		the InputStream from which to read bytes.
	 * @param	os		the OutputStream to which to write bytes.
     * @param   bsize   the block size (unused; blocks of 2048 bytes are read)
     * @param   max     stop once more than this amount has been read; if zero all data is read
     * @param   flush   if true the output stream is flushed with each block written.
	 */
	public static void pipe(InputStream is, OutputStream os, int bsize, int max, boolean flush)
        throws IOException
	{
        int tot = 0;
		int len = 0;
        byte [] tempIn = new byte[2048];
		while (len != -1)
        {
            try
            {
                len = is.read(tempIn);
            }
            catch (java.io.EOFException e)
            {
                len = -1;
            }
			if (len > 0)
			{
                tot += len;
				os.write(tempIn, 0, len);
                if (flush) os.flush();
                // The limit is checked only after a whole block has been written, so up to 2047
                // bytes more than max can be copied. For example, with max 100 the first 2048-byte
                // block is written in full. bsize is never used.
                if (max > 0 && tot > max) break;
			}
		}
    }

	/**
	 * Reads a line from an input stream.
	 * @param	input		the InputStream from which to read bytes.
     * @return	the line read; null if EOF found
	 */
	public static String readLine(InputStream input)
        throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(100);
        int ch;

        while (true)
        {
            ch = input.read();
            if (ch == -1)
            {
                if (buffer.size() == 0)
                {
                    return (null);
                }
                else
                {
                    return (new String(buffer.toByteArray()));
                }
            }
            else if (ch == '\r')
            {
                // A lone '\r' is kept as data, along with the byte after it. Only "\r\n" or "\n"
                // ends a line. Bytes are decoded with the platform default charset.
                ch = input.read();
            
                if (ch == '\n')
                    return (new String(buffer.toByteArray()));
                else
                {
                    buffer.write('\r');
                    if (ch != -1)
                        buffer.write(ch);
                }
            }
            else if (ch == '\n')
            {
                return (new String(buffer.toByteArray()));
            }
            else buffer.write(ch);
        }
    }
}
