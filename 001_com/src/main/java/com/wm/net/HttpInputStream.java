package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one HTTP message after another from a connection: first its header (through
 * HttpHeader.read), then its body, which ends where the header says (Content-Length, the last
 * chunk of a chunked body, or the end of the connection). Nothing is read ahead of the message.
 */
public class HttpInputStream extends InputStream {

    /**
     * Set again by each setHeader; one stream serves several messages on the same connection.
     */
    protected InputStream in;
    protected HttpHeader header;
    protected boolean headerRead;

    /** Body bytes left (-1: up to the end of the connection), or of the current chunk. */
    private long remaining;
    private boolean chunked;
    private boolean eof;

    public HttpInputStream(InputStream in, HttpHeader header) {
        this.in = in;
        this.header = header;
    }

    /** Starts a new message, described by header. */
    public void setHeader(HttpHeader header) {
        // Only the header changes here: chunked and remaining are set again in headerRead.
        this.header = header;
        this.headerRead = false;
        this.eof = false;
    }

    /**
     * @return the next header line without its line end, or null at the end of the connection.
     */
    public String readHeaderLine() throws IOException {
        // Once the body has begun, header lines can no longer be read.
        if (headerRead)
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_READ, "");
        return readLine();
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        int c;
        // Reads one byte at a time so nothing past the line end is taken from the connection.
        while ((c = in.read()) >= 0 && c != '\n')
            line.write(c);
        // A last line with no line end is still returned. Null only when the connection ended
        // before any byte.
        if (c < 0 && line.size() == 0)
            return null;
        // ISO-8859-1 maps each byte to one char, so header bytes come through unchanged.
        String s = line.toString("ISO-8859-1");
        // Only one trailing CR is dropped: "Host: a\r\n" gives "Host: a".
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Called when the header is read: the body follows, framed as the header says. */
    public void headerRead() {
        headerRead = true;
        chunked = header.isChunked();
        // Chunked starts at 0 so that the first read fetches the first chunk size. Otherwise -1
        // reads to the end of the connection.
        remaining = chunked ? 0 : -1;
        String len = header.getFieldValue("Content-Length");
        if (!chunked && len != null) {
            try {
                remaining = Long.parseLong(len.trim());
            } catch (NumberFormatException e) {
                // An unreadable Content-Length falls back to reading up to the end of the
                // connection.
                remaining = -1;
            }
        } else if (!chunked && header.hdrType == 2
                   && (header.stat / 100 == 1 || header.stat == 204 || header.stat == 304)) {
            // When hdrType is 2 and there is no Content-Length, a status of 1xx, 204 or 304 has no
            // body.
            remaining = 0;
        }
        // A chunked body ends only in nextChunk.
        eof = !chunked && remaining == 0;
    }

    /** Moves to the next chunk; @return false after the last one. */
    private boolean nextChunk() throws IOException {
        String line = readLine();
        // The CRLF after a chunk's data reads as an empty line. The first size line has none
        // before it.
        if (line != null && line.length() == 0)       // the line end after the previous chunk
            line = readLine();
        if (line == null)
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
        int semi = line.indexOf(';');
        try {
            // Chunk extensions after ';' are ignored. The size is hex: "1a;x=y" gives 26.
            remaining = Long.parseLong((semi >= 0 ? line.substring(0, semi) : line).trim(), 16);
        } catch (NumberFormatException e) {
            throw new HttpFormatException(NetExceptionBundle.class, NetExceptionBundle.INVALID_HTTP_RESP, "", line);
        }
        if (remaining == 0) {
            // The trailer lines are read through the empty line, so the next message starts at its
            // own first byte.
            while ((line = readLine()) != null && line.length() > 0)
                ;                                      // trailer fields
            return false;
        }
        return true;
    }

    /** @return how many bytes may be read now (0 at the end of the body), -1 for unbounded. */
    private long available0() throws IOException {
        if (!headerRead)
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_NOT_READ, "");
        if (eof)
            return 0;
        // In a chunked body, remaining 0 means the current chunk is used up.
        if (chunked && remaining == 0 && !nextChunk()) {
            eof = true;
            return 0;
        }
        // -1 when the body runs to the end of the connection.
        return remaining;
    }

    public int read() throws IOException {
        long n = available0();
        if (n == 0)
            return -1;
        int c = in.read();
        if (c < 0) {
            // The connection ended, possibly before the promised length.
            eof = true;
            return -1;
        }
        // For a chunked body, reaching 0 only ends the chunk. With -1 nothing is counted.
        if (n > 0 && --remaining == 0 && !chunked)
            eof = true;
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // Returns before the header check, so an empty read never throws.
        if (len == 0)
            return 0;
        long n = available0();
        if (n == 0)
            return -1;
        // The read is capped at the bytes left, so bytes of the next message are not consumed. The
        // cast is safe because len is an int.
        int r = in.read(b, off, n > 0 ? (int) Math.min(len, n) : len);
        if (r < 0) {
            eof = true;
            return -1;
        }
        if (n > 0 && (remaining -= r) == 0 && !chunked)
            eof = true;
        return r;
    }

    public void close() throws IOException {
        in.close();
    }
}
