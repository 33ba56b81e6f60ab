package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.security.random.RandomException;
import iaik.security.random.SecRandom;

/**
 *  X917Random is the implementation for java.security.SecureRandom
 *  using the X9.17 algorithm. It inherits from the IAIK class.
 */
public class X917Random extends SecRandom {

    /**
     * One engine is shared by every instance, and every engine call locks on it.
     */
    private static TripleDesSeedEngine generator;

    /**
     * @param bytes the seed to be digest to produce the new seeds
     */
    protected void engineSetSeed(byte[] bytes) {
        // Throws NullPointerException if called before any constructor has created the shared
        // engine.
        synchronized (generator) {
            SecurityEngine.assertCryptoOperationsAllowed();
            TripleDesSeedEngine.doApplySeed(generator, bytes);
        }
    }

    /**
     * Fills the given array with the next series of pseudo-random bytes.
     */
    protected void engineNextBytes(byte[] bytes) {
        synchronized (generator) {
            SecurityEngine.assertCryptoOperationsAllowed();
            TripleDesSeedEngine.doFillRandom(generator, bytes);
        }
    }

    /**
     * @return a series of pseudo-random bytes to be used as a seed.
     */
    protected byte[] engineGenerateSeed(int size) {
        synchronized (generator) {
            SecurityEngine.assertCryptoOperationsAllowed();
            return TripleDesSeedEngine.doProduceSeed(generator, size);
        }
    }

    /**
     * Create the secure random number generator.
     */
    public X917Random() throws RandomException {
        // The engine seeds itself before m_sync is taken: seeding waits for the seed generator's
        // lock, whose holder may be creating an X917Random, which takes m_sync.
        TripleDesSeedEngine engine = (generator == null) ? new TripleDesSeedEngine(this) : null;
        synchronized (m_sync) {
            // Only the first engine is kept, and later instances reuse it with its existing state.
            if (generator == null) {
                generator = engine;
            }
        }
    }

    /**
     * Secondary constructor for internal use that will take a seed.
     */
    X917Random(byte[] seed) throws RandomException {
        synchronized (m_sync) {
            // A seed given after the engine already exists is ignored.
            if (generator == null) {
                generator = new TripleDesSeedEngine(this, seed);
                seeded = true;
            }
        }
    }
}
