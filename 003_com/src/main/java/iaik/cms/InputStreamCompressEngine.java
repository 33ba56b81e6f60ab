package iaik.cms;

import java.io.InputStream;

/** Compresses or decompresses what is read through it. */
public interface InputStreamCompressEngine {

  /** Returns the stream delivering the compressed (or decompressed) data. */
  InputStream getInputStream();
}
