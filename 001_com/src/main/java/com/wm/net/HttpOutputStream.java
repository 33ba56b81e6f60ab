/*
 * Writes one HTTP message at a time to an underlying stream. The start line and header fields come
 * first, then the body. writeHeader builds the request or status line from the HttpHeader, writes
 * each field and a blank line, and then, when the header is chunked, wraps the stream in
 * ChunkedOutputStream. A body write made before the header is written sends the header itself, but
 * only when Transfer-Encoding is chunked or Content-Length is non-empty; otherwise it throws
 * NetException. close ends a chunked body, unwraps the stream and resets the flag, so setHeader
 * can start a new message on the same stream.
 */
package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HttpOutputStream extends OutputStream
{
    /**
     * Target of every write; it is swapped for a ChunkedOutputStream after a chunked header and
     * swapped back by close.
     */
    protected OutputStream out;
    protected HttpHeader header;
    /**
     * Read only when writeHeader wraps the stream, so setChunkSize changes only bodies whose
     * header is written after the call.
     */
    protected int chunkSize = HttpHeader.HTTP_CHUNK_SIZE;
    /**
     * Makes writeHeader run once per message and lets checkState decide whether body bytes may
     * pass.
     */
    protected boolean headerWritten;

    //----------------------------------------------------------------------
    // Constructor
    //
    // "out" is wrapped in a "ChunkedOutputStream" once a chunked header
    // has been written
    //
    //----------------------------------------------------------------------
    public HttpOutputStream (OutputStream out, HttpHeader header)
    {
        this.out           = out;
        this.header        = header;
        this.headerWritten = false;
    }

    //----------------------------------------------------------------------
    // Perform operation
    //----------------------------------------------------------------------
    public void close ()
        throws IOException
    {
        // The wrapper's close writes the terminating chunk and flushes, but it never closes the
        // wrapped stream, so the connection underneath stays open after unwrapping.
        if (  out instanceof ChunkedOutputStream)
        {
            out.close ();
            out = ((ChunkedOutputStream)out).getStream ();
        }

        // Cleared even for a non-chunked body, so the next message gets its own header; the
        // underlying stream itself is never closed here.
        headerWritten = false;
    }

    public void flush ()
        throws IOException
    {
        // Throws NetException unless the header is already out or can be written now from its
        // framing fields; checkState may write the header as a side effect.
        checkState (true);
        out.flush ();
    }

    public void write (byte[] b, int off, int len)
        throws IOException
    {
        checkState (true);
        out.write (b, off, len);
    }

    public void write (byte[] b)
        throws IOException
    {
        checkState (true);
        out.write (b);
    }

    public void write (int b)
        throws IOException
    {
        checkState (true);
        out.write (b);
    }


    //----------------------------------------------------------------------
    // Support operations
    //----------------------------------------------------------------------
    public void setHeader (HttpHeader header)
    {
        this.header        = header;
        // Clearing the flag makes the next writeHeader or body write send this new header.
        this.headerWritten = false;
    }

    public void writeHeader ()
        throws IOException
    {
        String headLine = null;

        // A second call for the same message does nothing, so it is safe from both checkState and
        // callers.
        if (headerWritten)
            return;

        // header type 1 is a request header, request type 4 is CONNECT
        if (header.hdrType == 1 && header.url != null)
        {
            // Through a proxy, CONNECT sends "host:connectPort" and other non-http schemes send
            // only the path and query, while plain http sends the absolute URL string.
            if (header.usingProxy)
            {
                if (header.requestType == 4)
                    headLine = HttpHeader.reqStrType[header.requestType] + " " +
                               header.url.getHost () + ":" + header.connectPort + " " + header.httpVer;
                else if (!header.url.getProtocol ().equals ("http"))
                {
                    // getFile holds path plus query; an empty one becomes "/" so the request
                    // target is never blank.
                    String filename = header.url.getFile ();
                    if (filename == null || filename.length() == 0)
                        filename = "/";
                    headLine = HttpHeader.reqStrType[header.requestType] + " " +
                               filename + " " + header.httpVer;
                }
                else
                {
                    String urlString = header.url.toString();
                    String filename = header.url.getFile();
                    if ((filename == null || filename.length() == 0) && header.url.getRef() == null)
                        urlString = urlString.concat("/");
                    headLine = HttpHeader.reqStrType[header.requestType] + " " +
                               urlString + " " + header.httpVer;
                }
            }
            else
            {
                String filename = header.url.getFile();
                if (filename == null || filename.length() == 0)
                    filename = "/";
                headLine = Strings.cat (HttpHeader.reqStrType[header.requestType], " ",
                               filename, " ",
                               header.httpVer);
            }
        }
        else if (header.hdrType == 1 && header.getRequestUrl () != null)
        {
            // A request header with no URL object falls back to the stored request URL text, used
            // as it stands.
            headLine = Strings.cat (HttpHeader.reqStrType[header.requestType], " ",
                           header.getRequestUrl (), " ",
                           header.httpVer);
        }
        else
        {
            // Anything that is not a request is written as a status line, for example stat 404
            // gives httpVer, "404" and statMessage joined by spaces.
            headLine = Strings.cat (header.httpVer, " ",
                           Integer.toString (header.stat), " ",
                           header.statMessage);
        }

        out.write (headLine.getBytes("UTF8"));
        out.write (HttpHeader.EOL);
        if (JournalLogger.isLogEnabledDebugPlus (3, 2, JournalLogger.FAC_HTTPHDR))
            JournalLogger.logDebugPlus (3, 2, JournalLogger.FAC_HTTPHDR,
                                        "--> " + headLine);

        // Fields go out in attrs order, each as attribute, ": ", value and EOL.
        int aSize = header.attrs.size ();
        for (int i = 0; i < aSize; i++)
        {
            HttpHeader.header cur = (HttpHeader.header)header.attrs.elementAt (i);

            Strings.writeLow (out, cur.attr);
            out.write (':');
            out.write (' ');

            Strings.writeLow (out, cur.val);
            out.write (HttpHeader.EOL);

            if (JournalLogger.isLogEnabledDebugPlus (3, 2, JournalLogger.FAC_HTTPHDR))
                JournalLogger.logDebugPlus (3, 2, JournalLogger.FAC_HTTPHDR,
                                            "--> " + cur.attr + ": " + cur.val);

        }
        // The empty line ends the header block; body bytes follow it.
        out.write (HttpHeader.EOL);

        // Set before wrapping so that later writes pass checkState.
        headerWritten = true;

        // Wrapping happens only after the header bytes are out, so the header itself carries no
        // chunk framing.
        if (header.isChunked())
            out = new ChunkedOutputStream(out, chunkSize);
    }

    //----------------------------------------------------------------------
    // Accessors
    //----------------------------------------------------------------------
    public void setChunkSize (int size)
    {
        chunkSize = size;
    }

    //----------------------------------------------------------------------
    // Utility private methods
    //----------------------------------------------------------------------
    private void checkState (boolean mustHaveWrittenHdr)
        throws IOException
    {
        // A body write before the header succeeds only if canWriteHeader manages to send the
        // header now; callers passing false instead require that no header has been written yet.
        if (mustHaveWrittenHdr && !headerWritten && !canWriteHeader())
            throw new NetException (NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_NOT_WRITTEN, "");

        if (!mustHaveWrittenHdr && headerWritten)
            throw new NetException (NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_WRITTEN, "");
    }

    /**
     * Returns true only after it has written the header, which it does when the body is chunked or
     * a non-empty Content-Length is set.
     */
    private boolean canWriteHeader ()
        throws IOException
    {
        boolean rc            = false;
        String  chunked       = header.getFieldValue ("Transfer-Encoding");
        String  contentLen    = header.getFieldValue ("Content-Length");

        if ((chunked      != null && chunked.equalsIgnoreCase ("chunked")) ||
            (contentLen   != null && contentLen.length  () > 0))
        {
            writeHeader ();
            rc = true;
        }

        return rc;
    }

    //--------------------------------------------------------------------------
    // ChunkedOutputStream
    //--------------------------------------------------------------------------
    class ChunkedOutputStream extends FilterOutputStream
    {
        private int    chunkSize = 0;
        private byte[] chunk;
        private int    currentByte = 0;

        public ChunkedOutputStream (OutputStream out, int size)
        {
            super (out);
            chunkSize = size;
            // The size must be positive; writeChunk stores each byte into this array.
            chunk = new byte[chunkSize];
            currentByte = 0;
        }

        OutputStream getStream ()
        {
            // Lets HttpOutputStream.close recover the wrapped stream after ending the body.
            return out;
        }

        public void close ()
            throws IOException
        {
            // Buffered bytes go out as a last data chunk before the terminator.
            if (currentByte > 0)
            {
                writeChunkSegment (chunk, currentByte);
                currentByte = 0;
            }

            // A zero-length chunk ends the body, and the trailing CRLF closes the empty trailer
            // section after the last chunk.
            writeChunkSegment (chunk, 0);
            out.write (HttpHeader.EOL);
            out.flush ();
        }

        public void flush ()
            throws IOException
        {
            if (currentByte > 0)
            {
                // A partial buffer goes out as a chunk; the body stays open until close.
                writeChunkSegment (chunk, currentByte);
                currentByte = 0;
            }

            out.flush ();
        }

        public void write (byte[] b, int off, int len)
            throws IOException
        {
            writeChunk (b, off, len);
        }

        public void write (byte[] b)
            throws IOException
        {
            writeChunk (b);
        }

        public void write (int b)
            throws IOException
        {
            // A single byte takes the same buffering path as array writes.
            byte[] buf = new byte[1];

            buf[0] = (byte)b;
            writeChunk (buf);
        }

        private void writeChunk (byte[] b)
            throws IOException
        {
            writeChunk (b, 0, b.length);
        }

        private void writeChunk (byte[] b, int off, int len)
            throws IOException
        {
            int offset    = off;
            int remaining = len;

            while (remaining > 0)
            {
                // The check comes before each store, so sending a full buffer waits until one more
                // byte needs room.
                if (currentByte >= chunk.length)
                {
                    writeChunkSegment (chunk, chunk.length);
                    currentByte = 0;
                }

                // Bytes are copied one by one, so a write longer than the buffer spans several
                // chunks.
                chunk[currentByte++] = b [offset++];
                remaining--;
            }
        }

        /**
         * Writes the length in hex, then "; " and EOL, then the data and EOL. For example, len 255
         * gives "ff; ". len 0 writes only the "0; " line and serves as the body terminator.
         */
        private void writeChunkSegment (byte[] data, int len)
            throws IOException
        {
            // The chunk length is followed by "; " since no chunk extensions are used
            String chunkLen = Integer.toHexString (len) + "; ";
            out.write (EncUtil.getBytes(EncUtil.NET, chunkLen));
            out.write (HttpHeader.EOL);

            if (len > 0)
            {
                out.write (data, 0, len);
                out.write (HttpHeader.EOL);
            }
        }
    }
}
