package iaik.security.cipher;

/** Generates AES keys of 128, 192 or 256 bits (default 128). */
public class AESKeyGenerator extends RawKeyGenerator {

  public AESKeyGenerator() {
    // Default 128 bits, and 128 to 256 in steps of 64 gives the three AES key sizes.
    super("AES", 128, 128, 256, 64);
  }
}
