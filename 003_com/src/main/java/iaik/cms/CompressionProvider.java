package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * Acts as a factory for compression engines. Subclasses can override the two methods to add
 * algorithms.
 */
public class CompressionProvider extends AlgorithmID
{
  
  public static AlgorithmID zlib_compress = 
    new AlgorithmID("1.2.840.113549.1.9.16.3.8", "ZLIB-COMPRESS", "ZLIB-COMPRESS");

  /**
   * Create a compress engine for the given algorithm.
   * @param algorithm the according algorithm.
   * @param in An {@link InputStream} delivering the data
   * to be compressed.
   * @param mode the compression mode.
   * @param outputBlockSize the output block size.
   * @return the compress engine.
   * @throws NoSuchAlgorithmException If the algorithm is not supported.
   */
  public InputStreamCompressEngine getInputStreamCompressEngine(AlgorithmID algorithm, InputStream in, 
    int mode, int outputBlockSize)
    throws NoSuchAlgorithmException
  {
    InputStreamCompressEngine inputStreamCompressor = null;
    // Only ZLIB-COMPRESS is recognised, matched through AlgorithmID.equals. Any other algorithm
    // throws a NoSuchAlgorithmException.
    if (algorithm.equals(zlib_compress)) {
      inputStreamCompressor = new ZLIBCompressionInputStream(in, mode, outputBlockSize);
    } else {
      throw new NoSuchAlgorithmException("Algorithm " + 
        algorithm.getAlgorithm().getName() + " not available!");
    }
    return inputStreamCompressor;
  }
  
  /**
   * Compress the given content with the given compression algorithm.
   * @param algorithm the compression algorithm to use.
   * @param content the content to compress
   * @param mode the mode to pass to the compression algorithm
   * @return the <i>compressed</i> data, or <code>null</code> if the content is <code>null</code>.
   * @throws IOException if compression fails.
   * @throws NoSuchAlgorithmException if the given algorithm is not supported.
   */
  public byte[] compress(AlgorithmID algorithm, 
    byte[] content, int mode) throws IOException, NoSuchAlgorithmException
  {
    byte result[] = null;
    // Null content returns null without checking the algorithm.
    if (content != null) {
      InputStreamCompressEngine compressionEngine = this.getInputStreamCompressEngine(
        algorithm, new ByteArrayInputStream(content), mode, 1024);
      ByteArrayOutputStream compressOut = new ByteArrayOutputStream();
      // read the compressed data:
      Utils.copyStream(compressionEngine.getInputStream(), compressOut, null);
      result = compressOut.toByteArray();
    }
    return result;
  }

}
