package iaik.cms;

import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * ZLIB (RFC 1950) compression of a stream, for the CMS compressed-data content type: mode 0
 * compresses what is read, mode 1 decompresses it.
 */
public class ZLIBCompressionInputStream implements InputStreamCompressEngine {

  public static final int COMPRESS = 0;
  public static final int DECOMPRESS = 1;

  private final InputStream stream;

  public ZLIBCompressionInputStream(InputStream in, int mode, int blockSize) {
    // A block size of zero or less falls back to 1024 bytes.
    int size = (blockSize > 0) ? blockSize : 1024;
    // Any mode other than DECOMPRESS compresses.
    if (mode == DECOMPRESS)
      stream = new InflaterInputStream(in, new Inflater(), size);
    else
      stream = new DeflaterInputStream(in, new Deflater(Deflater.DEFAULT_COMPRESSION), size);
  }

  public InputStream getInputStream() {
    return stream;
  }
}
