package iaik.utils;

import java.security.Provider;

/**
 * A Provider with shorthand methods to register its entries.
 */
public class ExtendedProvider extends Provider {

  public ExtendedProvider(String name, double version, String info) {
    super(name, version, info);
  }

  /** Registers an entry. */
  protected void puta(String key, String value) {
    put(key, value);
  }

  /** Registers an entry if the condition holds. */
  protected void putc(String key, String value, boolean condition) {
    // With a false condition the key is not put, so a lookup of it finds nothing.
    if (condition)
      put(key, value);
  }
}
