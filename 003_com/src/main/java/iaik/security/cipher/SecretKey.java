package iaik.security.cipher;

import java.util.Arrays;

/** A secret key of raw bytes; destroyCriticalData overwrites them. */
public class SecretKey implements javax.crypto.SecretKey {

  private static final long serialVersionUID = 1L;

  private final byte[] key;
  private final String algorithm;

  public SecretKey(byte[] key, String algorithm) {
    this(key, 0, key.length, algorithm);
  }

  public SecretKey(byte[] key, int offset, int length, String algorithm) {
    // The bytes are copied, so later changes to the caller's array do not reach the key.
    this.key = new byte[length];
    System.arraycopy(key, offset, this.key, 0, length);
    this.algorithm = algorithm;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public byte[] getEncoded() {
    // A copy is returned, so callers cannot change or clear the key. Only destroyCriticalData can.
    return key.clone();
  }

  public String getFormat() {
    return "RAW";
  }

  /** Overwrites the key bytes. */
  public void destroyCriticalData() {
    Arrays.fill(key, (byte) 0);
  }

  public boolean equals(Object o) {
    // Equal to any SecretKey with the same bytes and the same algorithm name, ignoring case.
    return (o instanceof javax.crypto.SecretKey)
        && algorithm.equalsIgnoreCase(((javax.crypto.SecretKey) o).getAlgorithm())
        && java.security.MessageDigest.isEqual(key, ((javax.crypto.SecretKey) o).getEncoded());
  }

  public int hashCode() {
    // The name is lower-cased to match the case-insensitive equals. The hash changes after
    // destroyCriticalData.
    return Arrays.hashCode(key) ^ algorithm.toLowerCase().hashCode();
  }
}
