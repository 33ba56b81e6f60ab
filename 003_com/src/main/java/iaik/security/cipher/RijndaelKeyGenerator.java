package iaik.security.cipher;

/** Generates Rijndael keys of 128, 192 or 256 bits (default 128). */
public class RijndaelKeyGenerator extends RawKeyGenerator {

  public RijndaelKeyGenerator() {
    // Steps of 64 from 128 allow only 128, 192 and 256 bits.
    super("Rijndael", 128, 128, 256, 64);
  }
}
