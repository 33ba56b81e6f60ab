package iaik.security.cipher;

/** Generates RC2 keys of 8 to 1024 bits (default 128). */
public class RC2KeyGenerator extends RawKeyGenerator {

  public RC2KeyGenerator() {
    // 8 to 1024 bits in byte steps: the 1 to 128 byte keys RC2 accepts.
    super("RC2", 128, 8, 1024, 8);
  }
}
