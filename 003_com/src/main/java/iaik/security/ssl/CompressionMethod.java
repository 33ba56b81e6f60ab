package iaik.security.ssl;

/**
 * A compression method of the SSL record layer, known by its name and its protocol ID.
 */
public abstract class CompressionMethod {

  /** The name of the method. */
  private final String name;

  /** The ID of the method in the protocol. */
  private final int id;

  /**
   * Creates a compression method.
   * @param name its name
   * @param id its protocol ID
   */
  protected CompressionMethod(String name, int id) {
    this.name = name;
    this.id = id;
  }

  /** @return the name of this compression method */
  public String getName() {
    return name;
  }

  /** @return the protocol ID of this compression method */
  public int getID() {
    return id;
  }

  /**
   * Compresses nr bytes of input into output.
   * @return the number of bytes of the result
   */
  public abstract int compress(byte[] input, int input_offset, int nr, byte[] output, int output_offset);

  /**
   * Decompresses nr bytes of input into output.
   * @return the number of bytes of the result
   */
  public abstract int decompress(byte[] input, int input_offset, int nr, byte[] output, int output_offset);

  /** Two compression methods are equal if they have the same ID. */
  public boolean equals(Object o) {
    // Equality and hashCode use only the ID, so two methods with the same ID but different names
    // count as equal; null or any other type is never equal.
    return (o instanceof CompressionMethod) && ((CompressionMethod) o).id == id;
  }

  /**
   * Returns the ID so that equal methods share a hash code.
   */
  public int hashCode() {
    return id;
  }

  public String toString() {
    return name;
  }
}
