package iaik.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies an input stream to an output stream. */
public class StreamCopier {

  private final InputStream in;
  private final OutputStream out;

  public StreamCopier(InputStream in, OutputStream out) {
    this.in = in;
    this.out = out;
  }

  /** Copies until the end of the input; the streams stay open. */
  public void copyStream() throws IOException {
    byte[] buf = new byte[4096];
    // This copies until read returns -1 and flushes only at the end.
    for (int n; (n = in.read(buf)) >= 0;)
      out.write(buf, 0, n);
    out.flush();
  }
}
