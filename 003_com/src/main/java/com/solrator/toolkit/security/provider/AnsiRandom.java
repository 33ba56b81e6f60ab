package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.security.random.RandomException;
import iaik.security.random.SecRandom;

/**
 * The java.security.SecureRandom of the toolkit on the ANSI X9.31 generator with AES-256 (the
 * default SecRandom when AES is available). All instances share one generator.
 */
public class AnsiRandom extends SecRandom {

    /**
     * Static, so all instances share it; the first constructor to store one sets it.
     */
    private static AesSeedEngine generator;

    protected void engineSetSeed(byte[] bytes) {
        // Locking the shared generator puts the calls of all instances in sequence.
        synchronized (generator) {
            SecurityEngine.assertCryptoOperationsAllowed();
            AesSeedEngine.doApplySeed(generator, bytes);
        }
    }

    protected void engineNextBytes(byte[] bytes) {
        synchronized (generator) {
            SecurityEngine.assertCryptoOperationsAllowed();
            AesSeedEngine.doFillRandom(generator, bytes);
        }
    }

    protected byte[] engineGenerateSeed(int size) {
        synchronized (generator) {
            SecurityEngine.assertCryptoOperationsAllowed();
            return AesSeedEngine.doProduceSeed(generator, size);
        }
    }

    public AnsiRandom() throws RandomException {
        // Seeded before m_sync is taken, as in X917Random.
        AesSeedEngine engine = (generator == null) ? new AesSeedEngine(this) : null;
        synchronized (m_sync) {
            // Only the first engine stored is kept; any later one is dropped.
            if (generator == null) {
                generator = engine;
            }
        }
    }
}
