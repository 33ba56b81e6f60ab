package iaik.security.cipher;

/** Generates CAST-128 keys of 40 to 128 bits (default 128). */
public class CAST128KeyGenerator extends RawKeyGenerator {

  public CAST128KeyGenerator() {
    // The bounds match the 5 to 16 byte keys that CAST128KeyWrap accepts.
    super("CAST128", 128, 40, 128, 8);
  }
}
