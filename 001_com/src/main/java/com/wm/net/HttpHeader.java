package com.wm.net;

import com.wm.util.EncUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * The header of an HTTP request (type 1) or response (type 2): the request or status line and
 * the fields, in order. Field names keep their case; lookups by name ignore it.
 */
public class HttpHeader {

    /**
     * HTTP lines end in CR LF.
     */
    public static final byte[] EOL = {'\r', '\n'};

    public static final int HTTP_CHUNK_SIZE = 4096;

    /** Request methods by request type. */
    public static final String[] reqStrType =
        {"GET", "PUT", "POST", "HEAD", "CONNECT", "OPTIONS", "DELETE", "TRACE"};

    /** One field. */
    public static class header {
        public String attr;
        public String val;

        public header(String attr, String val) {
            this.attr = attr;
            this.val = val;
        }
    }

    /** 1 for a request, 2 for a response. */
    public int hdrType;
    public String httpVer = "HTTP/1.1";
    /**
     * Fields in order, as header objects; a name may repeat, as Set-Cookie does.
     */
    public Vector attrs = new Vector();

    /** Request: the URL asked for, the method (index into reqStrType), the port of a CONNECT. */
    public URL url;
    public int requestType;
    public int connectPort;
    public boolean usingProxy;
    /** Request: the request target as read from a request line. */
    protected String requestUri;

    /** Response: status code and reason. */
    public int stat;
    public String statMessage;

    public HttpHeader(int hdrType) {
        this.hdrType = hdrType;
    }

    public HttpHeader(int hdrType, URL url) {
        this.hdrType = hdrType;
        this.url = url;
        // Without an explicit port, the scheme's default: 80 for http, 443 for https.
        if (url != null)
            connectPort = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
    }

    /** @return the request type of the method name (any case), or -1. */
    public static int getMethodValue(String method) {
        // The index is the request type: GET 0, PUT 1, POST 2 and so on.
        for (int i = 0; i < reqStrType.length; i++)
            if (reqStrType[i].equalsIgnoreCase(method))
                return i;
        return -1;
    }

    // ---- fields

    public void addField(String attr, String val) {
        // Appends even when a field of that name exists, for fields that may repeat.
        attrs.addElement(new header(attr, val));
    }

    /** Sets the value of the first field of this name, or adds the field. */
    public void setField(String attr, String val) {
        // Only the first field of the name changes; later ones stay.
        int i = indexOf(attr);
        if (i < 0)
            addField(attr, val);
        else
            ((header) attrs.elementAt(i)).val = val;
    }

    /** Removes every field of this name. */
    public void clearField(String attr) {
        // Searches again after each removal because the indexes shift.
        for (int i; (i = indexOf(attr)) >= 0; )
            attrs.removeElementAt(i);
    }

    private int indexOf(String attr) {
        for (int i = 0; i < attrs.size(); i++)
            if (((header) attrs.elementAt(i)).attr.equalsIgnoreCase(attr))
                return i;
        return -1;
    }

    /** @return the value of the first field of this name, or null. */
    public String getFieldValue(String attr) {
        int i = indexOf(attr);
        return i < 0 ? null : ((header) attrs.elementAt(i)).val;
    }

    /** @return the value of the field at idx, or null past the last. */
    public String getFieldValue(int idx) {
        return idx < 0 || idx >= attrs.size() ? null : ((header) attrs.elementAt(idx)).val;
    }

    /** @return the name of the field at idx, or null past the last. */
    public String getFieldAttribute(int idx) {
        return idx < 0 || idx >= attrs.size() ? null : ((header) attrs.elementAt(idx)).attr;
    }

    public int getNumFields() {
        return attrs.size();
    }

    /** @return whether the body is sent in chunks (Transfer-Encoding: chunked). */
    public boolean isChunked() {
        String te = getFieldValue("Transfer-Encoding");
        // A case-insensitive substring test, so "gzip, chunked" counts.
        return te != null && te.toLowerCase().indexOf("chunked") >= 0;
    }

    // ---- request and status line

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getConnectPort() {
        return connectPort;
    }

    public void setConnectPort(int connectPort) {
        this.connectPort = connectPort;
    }

    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy = usingProxy;
    }

    public void setRequestUrl(URL url) {
        this.url = url;
    }

    /** @return the request target read from a request line (absent when the header has a URL). */
    public String getRequestUrl() {
        return requestUri;
    }

    /** @return the HTTP version of the message, such as HTTP/1.1. */
    public String getVersion() {
        return httpVer;
    }

    public int getResponseCode() {
        return stat;
    }

    public String getResponseMessage() {
        return statMessage;
    }

    /** @return the cookies the response sets (Set-Cookie fields), in order. */
    public Vector getCookies() {
        Vector v = new Vector();
        for (int i = 0; i < attrs.size(); i++) {
            header h = (header) attrs.elementAt(i);
            // Each Set-Cookie field gives one cookie.
            if (h.attr.equalsIgnoreCase("Set-Cookie"))
                v.addElement(new HttpCookie(h.val));
        }
        return v;
    }

    /** @return the base URL the response names (Content-Base, else Content-Location), or null. */
    public String getBaseURL() {
        String s = getFieldValue("Content-Base");
        return s != null ? s : getFieldValue("Content-Location");
    }

    // ---- reading and writing

    /**
     * Reads the request or status line and the fields from the stream, up to the blank line;
     * the stream then reads the body this header describes.
     */
    public void read(HttpInputStream in) throws IOException {
        // The stream is given this header before the first line is read, and headerRead follows
        // only after the blank line.
        in.setHeader(this);
        String line = in.readHeaderLine();
        // Blank lines before the first line are skipped.
        while (line != null && line.length() == 0)     // stray CRLF before a message
            line = in.readHeaderLine();
        // The stream ended before any line: the peer closed the connection.
        if (line == null)
            throw new NetException(com.wm.net.resources.NetExceptionBundle.class,
                com.wm.net.resources.NetExceptionBundle.CONNECTION_CLOSED, "");
        parseFirstLine(line);
        header last = null;
        // End of stream ends the fields just as the blank line does.
        while ((line = in.readHeaderLine()) != null && line.length() > 0) {
            // A line starting with space or tab continues the previous field, joined with one
            // space.
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
                last.val = last.val + " " + line.trim();   // folded continuation line
                continue;
            }
            int colon = line.indexOf(':');
            // A colon at index 0 means an empty name, rejected like a line without one.
            if (colon <= 0)
                throw new HttpFormatException(com.wm.net.resources.NetExceptionBundle.class,
                    com.wm.net.resources.NetExceptionBundle.EXPECTED_HEADER_NAME, "");
            // Split at the first colon only, so "Host: a:8080" keeps "a:8080".
            last = new header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            attrs.addElement(last);
        }
        in.headerRead();
    }

    private void parseFirstLine(String line) throws IOException {
        // At most three parts, so the reason keeps its spaces: "HTTP/1.1 404 Not Found" gives
        // "HTTP/1.1", "404", "Not Found".
        String[] p = line.trim().split("\\s+", 3);
        if (hdrType == 2) {
            if (p.length < 2 || !p[0].startsWith("HTTP/"))
                throw new HttpFormatException(com.wm.net.resources.NetExceptionBundle.class,
                    com.wm.net.resources.NetExceptionBundle.INVALID_HTTP_RESP, "", line);
            httpVer = p[0];
            try {
                stat = Integer.parseInt(p[1]);
            } catch (NumberFormatException e) {
                throw new HttpFormatException(com.wm.net.resources.NetExceptionBundle.class,
                    com.wm.net.resources.NetExceptionBundle.INVALID_HTTP_RESP_STATUS, "");
            }
            // The reason is optional and empty when missing.
            statMessage = p.length > 2 ? p[2] : "";
        } else {
            if (p.length < 2)
                throw new HttpFormatException(com.wm.net.resources.NetExceptionBundle.class,
                    com.wm.net.resources.NetExceptionBundle.INVALID_HTTP_RESP, "", line);
            // An unknown method gives -1 rather than an error.
            requestType = getMethodValue(p[0]);
            requestUri = p[1];
            // A request line without a version, such as "GET /", keeps HTTP/1.1.
            if (p.length > 2)
                httpVer = p[2];
        }
    }

    /** Writes the header (and nothing of the body) to the stream. */
    public void write(HttpOutputStream out) throws IOException {
        out.setHeader(this);
        out.writeHeader();
    }

    /** @return the header as it is sent: first line, fields, blank line. */
    public String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Written through a throwaway stream over a byte array, then decoded in the network
            // encoding.
            new HttpOutputStream(bos, this).writeHeader();
            return bos.toString(EncUtil.getNetEncoding());
        } catch (IOException e) {
            // An I/O failure gives the exception's text instead of the header.
            return e.toString();
        }
    }
}
