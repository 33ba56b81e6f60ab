package iaik.security.random;

import java.security.SecureRandom;

/**
 * The base of the seed generators. getDefault returns an instance of the default class: a
 * generator taking its seed from the JDK's entropy source unless setDefault chose another.
 */
public abstract class SeedGenerator {

  /**
   * Null means the system generator; set only through setDefault.
   */
  private static Class defaultClass;

  protected SeedGenerator() {
  }

  /** Returns a new seed. */
  public abstract byte[] getSeed();

  /** Returns { bits of seed asked for, bits of seed available }. */
  public abstract int[] getStatus();

  /** Sets the class getDefault instantiates; it needs a public no-argument constructor. */
  public static synchronized void setDefault(Class seedGeneratorClass) {
    // Checked here so the cast in getDefault cannot fail for a class of the wrong type.
    if (!SeedGenerator.class.isAssignableFrom(seedGeneratorClass))
      throw new IllegalArgumentException(seedGeneratorClass + " is not a SeedGenerator");
    defaultClass = seedGeneratorClass;
  }

  public static synchronized SeedGenerator getDefault() {
    if (defaultClass == null)
      return new SystemSeedGenerator();
    try {
      // Makes a new instance on every call. Reflection failures, such as a missing public
      // no-argument constructor, become RandomException.
      return (SeedGenerator) defaultClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new RandomException("Cannot create seed generator " + defaultClass.getName() + ": "
          + ex);
    }
  }

  /** Takes 160 bits of seed from the JDK's entropy source. */
  private static final class SystemSeedGenerator extends SeedGenerator {

    public byte[] getSeed() {
      // 20 bytes is 160 bits, matching getStatus.
      return SecureRandom.getSeed(20);
    }

    public int[] getStatus() {
      return new int[] { 160, 160 };
    }
  }
}
