package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Collects the body of a request; writeToStream sends the header, with the body's length,
 * followed by the body. A body given as an InputStream is read when the request is sent.
 */
public class HttpPostBufferStream extends ByteArrayOutputStream {

    protected HttpHeader header;
    protected InputStream source;

    public HttpPostBufferStream(HttpHeader header, InputStream source) {
        this.header = header;
        this.source = source;
    }

    /** Sends the header and the body. */
    public synchronized void writeToStream(HttpOutputStream out) throws IOException {
        // The source is drained into the buffer once and then dropped. A second call sends the
        // same buffered body again.
        if (source != null) {
            byte[] b = new byte[4096];
            // Stops on 0 as well as -1.
            for (int n; (n = source.read(b)) > 0; )
                write(b, 0, n);
            source = null;
        }
        // A chunked header is sent without Content-Length.
        if (!header.isChunked())
            header.setField("Content-Length", Integer.toString(count));
        header.write(out);
        out.write(buf, 0, count);
    }
}
