package iaik.security.random;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.provider.Entrust;

import java.security.SecureRandom;

/**
 * A SeedGenerator that takes its seed bytes from a shared SecureRandom, which must first
 * be seeded through the static <code>setSeed</code> method.
 */
public class MetaSeedGenerator extends SeedGenerator {

    /** The default seed's bit length. */
    private static final int defaultSeedBits = 160;

    /** The seed's byte length. */
    private static final int seedByteLength = 20;

    /**
     * The secure random that we use to obtain our pseudo-seed. It is created and seeded
     * by the static setSeed method.
     */
    private static SecureRandom seedRandom;

    /** The seed's bit length. */
    private int seedBits;

    /** Stored seed for the next <code>getSeed()</code> call. */
    private byte[] seed;

    /**
     * Creates an <code>MetaSeedGenerator</code> object that generates 160-bit seed values.
     */
    public MetaSeedGenerator() {
        // The no-argument constructor also throws RandomException if the static setSeed has not
        // been called yet.
        this(defaultSeedBits);
    }

    /**
     * Creates an <code>MetaSeedGenerator</code> object with the specified seed bit
     * length.
     * 
     * @param seedBits
     *            the seed's length in bits
     */
    public MetaSeedGenerator(int seedBits) throws RandomException {
        // seedRandom is only created by setSeed, so without this check getSeed would fail later
        // with a NullPointerException.
        if (seedRandom == null) {
            throw new RandomException("Initial seed not set!");
        }
        this.seedBits = seedBits;
    }

    /**
     * Sets the master seed that is used to generate all randomness for this SeedGenerator.
     * 
     * @param seed
     *            the seed bytes
     */
    public static synchronized void setSeed(byte[] seed) {
        // Only the first call creates the shared random. Later calls add seed material to that
        // same instance instead of replacing it.
        if (seedRandom == null) {
            seedRandom = Entrust.getDefaultSecureRandomInstance();
        }
        seedRandom.setSeed(seed);
    }

    /**
     * Returns the seed generator's known status.
     * 
     * @return array containing the seed's length in bits twice
     */
    public int[] getStatus() {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Both entries report the configured bit length, even though getSeed always returns 20
        // bytes.
        return new int[] { this.seedBits, this.seedBits };
    }

    /**
     * Returns the generator's seed.
     * 
     * @return the seed bytes
     */
    public synchronized byte[] getSeed() {
        SecurityEngine.assertCryptoOperationsAllowed();
        // The seed is drawn once and cached, so every later call on this object returns the same
        // 20 bytes (the same array, not a copy), whatever seedBits says.
        if (this.seed == null) {
            this.seed = new byte[seedByteLength];
            seedRandom.nextBytes(this.seed);
        }
        return this.seed;
    }
}
