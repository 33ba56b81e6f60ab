package iaik.security.cipher;

/** Generates RC4 keys of 8 to 2048 bits (default 128). */
public class RC4KeyGenerator extends RawKeyGenerator {

  public RC4KeyGenerator() {
    // 8 to 2048 bits in byte steps: the 1 to 256 byte keys RC4 accepts.
    super("RC4", 128, 8, 2048, 8);
  }
}
