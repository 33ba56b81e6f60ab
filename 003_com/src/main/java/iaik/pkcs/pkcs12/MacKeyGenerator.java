package iaik.pkcs.pkcs12;

/** Derives MAC keys from a password (PKCS#12 appendix B, ID MAC). */
public class MacKeyGenerator extends Pkcs12KeyGenerator {

  public MacKeyGenerator() {
    // Fixes the purpose ID to MAC; the derivation is inherited.
    super(MAC);
  }
}
