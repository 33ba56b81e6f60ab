package iaik.security.cipher;

/** Generates IDEA keys (128 bits). */
public class IDEAKeyGenerator extends RawKeyGenerator {

  public IDEAKeyGenerator() {
    // Default, smallest and largest size are all 128 bits, so only 128 is accepted.
    super("IDEA", 128, 128, 128, 8);
  }
}
