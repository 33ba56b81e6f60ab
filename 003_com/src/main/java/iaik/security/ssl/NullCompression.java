package iaik.security.ssl;

import java.io.Serializable;

/**
 * Implementation of a no-compression method.
 *
 */
public class NullCompression extends CompressionMethod implements Serializable {

  /** The name of this compression. */
  private static final String COMPRESSION_NAME = "NULL";
  /** The compression method ID. */
  private static final int COMPRESSION_ID = 0;

  /** Constructor. */
  NullCompression() {
    super(COMPRESSION_NAME, COMPRESSION_ID);
  }

  /** Constructor for subclasses. */
  NullCompression(final String name, final int id) {
    super(name, id);
  }

  /**
   * Performs no compression; the data is left untouched.
   * @return the given length nr
   */
  public int compress(byte[] input, int input_offset, int nr,
                      byte[] output, int output_offset) {
    // Output is never written; callers must use the input buffer since the returned length equals
    // nr.
    return nr;
  }

  /**
   * Performs no decompression; the data is left untouched.
   * @return the given length nr
   */
  public int decompress(byte[] input, int input_offset, int nr,
                        byte[] output, int output_offset) {
    // As with compress, the output buffer stays untouched and the returned length equals nr.
    return nr;
  }

}
