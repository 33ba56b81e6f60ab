package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.ExtendedHasher;

import java.security.SecureRandom;

/**
 *  SeedGenerator uses timing information derived from loops with the corresponding loop
 *  duration to derive the seeds, and as soon as enough entropy has been gathered,
 *  produces the seed. The first call to getStrongSeed() also seeds the shared X9.17
 *  random number generator.
 */
public final class SeedGenerator extends iaik.security.random.SeedGenerator {

    /**
     * Per-stage tap history, indexed [stage][slot]; every stage keeps up to tapDepth recent
     * distinct values, most recent first.
     */
    private long tapValues[][] = new long[stageCount][tapDepth];
    private long tapCounts[] = new long[stageCount];
    private long tapStamps[][] = new long[stageCount][tapDepth];
    private long tapTotals[] = new long[stageCount];
    private long tapHits[] = new long[stageCount];
    private long sumDelta[] = new long[stageCount];
    private long sumCounts[] = new long[stageCount];

    private static int sampleCount = 16;
    private static int tapDepth = 16;
    private static int stageCount = 5;
    private static int hitThreshold = 4;
    private static int bitsPerRound = 10;
    /**
     * Credit added for a value found at slot j of a tap history; slot 0 (a repeat of the latest
     * value) earns nothing. Its 18 entries cover slots 0 to tapDepth, where tapDepth is reached
     * when a new value fills a full history.
     */
    private static long stepWeights[] = new long[]{0, 0, 10, 16, 20, 23, 26, 28, 30, 32, 33,
        35, 36, 37, 38, 39, 40, 41};

    private static SecureRandom seedRandom = null;
    private static boolean seeded = false;
    private static Object seedLock = new Object();

    /**
     * Create the object
     */
    public SeedGenerator(){
        Entrust.checkPlatformLicense();
    }

    /**
     * @return a sequence of bytes generated using a timing derived seed.
     */
    public byte[] getSeed() {
        SecurityEngine.assertCryptoOperationsAllowed();
        return getStrongSeed(null);
    }

    /**
     * @return the status information as a 2 element array of int.
     */
    public int[] getStatus() {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Fixed status figures; no entropy is actually measured here.
        return new int[] {160, 160};
    }

    /**
     * @return a sequence of bytes generated using a timing derived seed.
     * @param extraSeed the additional seed to use to generate the values.
     */
    public byte[] getStrongSeed(byte[] extraSeed) {
        SecurityEngine.assertCryptoOperationsAllowed();
        ExtendedHasher hasher = null;
        ByteArray entropy = null;

        // Double-checked test so only the first caller pays for the slow timing loops and creates
        // the shared generator.
        if (!seeded) {
            synchronized (seedLock) {
                if(!seeded) {
                    //
                    //    The first time through, we create a SecureRandom object.
                    //    After creation the object is used to generate seeds for all
                    //    other instances of SeedGenerator.
                    entropy = new ByteArray();
                    entropy.append(getMemorySeed());
                    entropy.append(getCurrentTimeSeed());
                    entropy.append(getMemorySeed());
                    // 640 rounds at bitsPerRound 10 sets a timing target of 6400 accumulated
                    // credits.
                    entropy.append(getTimingSeed(640));
                    entropy.append(getMemorySeed());
                    // extraSeed may be null, as getSeed passes it.
                    entropy.append(extraSeed);
                    hasher = new ExtendedHasher();
                    hasher.setInput(entropy.getArray());
                    byte[] result = hasher.getOutput(80, 1);
                    // These 80 bytes seed the shared generator; this first caller receives fresh
                    // output drawn from that generator instead.
                    seedRandom = new X917Random(result);
                    // Set only after seedRandom is assigned, so later callers that skip the lock
                    // find a generator ready.
                    seeded = true;

                    result = getMetaSeed(80);
                    return result;
                }
            }
        }

        entropy = new ByteArray();
        entropy.append(getMemorySeed());
        entropy.append(getCurrentTimeSeed());
        entropy.append(getMemorySeed());
        // After the first call, 640 bytes from the shared generator stand in for the slow timing
        // loops.
        entropy.append(getMetaSeed(640));
        entropy.append(getMemorySeed());
        entropy.append(extraSeed);

        hasher = new ExtendedHasher();
        hasher.setInput(entropy.getArray());

        return hasher.getOutput(80, 1);
    }

    /**
     * @return a sequence of bytes generated using the current state of Java memory
     * management.
     */
    public byte[] getMemorySeed() {
        SecurityEngine.assertCryptoOperationsAllowed();
        Runtime currentRuntime;
        ByteArray mb;

        // Yielding first lets other threads change the heap figures between samples.
        Thread.yield();
        currentRuntime = Runtime.getRuntime();
        mb = new ByteArray(currentRuntime.freeMemory());
        mb.append(new ByteArray(currentRuntime.totalMemory()));
        return mb.getArray();
    }

    /**
     * @return an array of random bytes with specified length.
     * @param size the number of bytes to generate.
     */
    public byte[] getMetaSeed(int size) {
        SecurityEngine.assertCryptoOperationsAllowed();
        byte[] result = new byte[size];

        // Throws if getStrongSeed has never run, because seedRandom is still null then.
        seedRandom.nextBytes(result);
        return result;
    }

    /**
     * @return a sequence of bytes of the current time in millisecond as recorded by the system.
     */
    public byte[] getCurrentTimeSeed() {
        SecurityEngine.assertCryptoOperationsAllowed();
        long mTemp = System.currentTimeMillis();
        ByteArray mb = new ByteArray(mTemp);
        return mb.getArray();
    }

    /**
     * @return a sequence of bytes generated by timing loops.
     * @param rounds determines the entropy target of the timing loops and the
     * length of the generated seed.
     */
    public synchronized byte[] getTimingSeed(int rounds) {
        SecurityEngine.assertCryptoOperationsAllowed();
        long delta[];
        long counts[];
        long weights[] = new long[stageCount];

        delta = new long[sampleCount + 1];
        counts = new long[sampleCount + 1];

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < stageCount; i++) {
            tapCounts[i] = 0;
            tapTotals[i] = 0;
            tapHits[i] = 0;
            sumDelta[i] = 0;
            sumCounts[i] = 0;
            weights[i] = 0;
        }

        // Entropy target in credit units, for example 640 rounds gives 6400.
        int target = rounds * bitsPerRound;

        do {
            sampleTimings(delta, counts);

            for (int i = 0; i <= sampleCount; i++) {
                result.append(Long.toString(counts[i]));
                result.append(Long.toString(delta[i]));
            }
        } while (!collectTimings(weights, target, delta, counts));

        ExtendedHasher hasher = new ExtendedHasher();
        hasher.setInput(result.toString().getBytes());

        // Output length is rounds rounded up to whole bytes, for example 640 gives 80 and 5 gives
        // 1.
        int raw = (target / bitsPerRound + 7) / 8;

        if (raw == 0)
            raw = 1;

        return hasher.getOutput(raw, 1);
    }


    /**
     * For each of sampleCount + 1 samples, counts the spin iterations until the millisecond clock
     * ticks (inside) and records the tick size (outside).
     */
    private void sampleTimings(long[] inside, long[] outside) {
        long stop;
        long start;

        for (int i = 0; i <= sampleCount; i++) {
            inside[i] = 0;
            start = System.currentTimeMillis();

            do {
                inside[i]++;
                stop = System.currentTimeMillis();
            } while (start == stop);

            outside[i] = stop - start;
        }
    }

    /**
     * Moves delta to the front of the value history, shifting older entries back until an equal
     * one is found, then does the same for count in the stamp history. Each adds stepWeights at
     * the slot where it was found, or at the history length when it is new. Returns true once the
     * stage total reaches budget.
     */
    private boolean advanceTap(int index, long[] accumulators,
                               long budget, long delta, long count,
                               long[] values, long[] tapCounts,
                               long[] stamps, long[] tapTotals) {
        int j;
        long u;

        long t;
        t = delta;

        for (j = 0; j < tapCounts[index]; j++) {
            if (delta == values[j])
                break;
            u = values[j];
            values[j] = t;
            t = u;
        }

        // When the history is full and the value is new, the oldest entry falls off and the count
        // stays at tapDepth.
        if (j < tapDepth) {
            values[j] = t;
            if (j == tapCounts[index]) {
                tapCounts[index]++;
            }
        }

        accumulators[index] += stepWeights[j];

        t = count;

        for (j = 0; j < tapTotals[index]; j++) {
            if (count == stamps[j])
                break;
            u = stamps[j];
            stamps[j] = t;
            t = u;
        }

        if (j < tapDepth) {
            stamps[j] = t;
            if (j == tapTotals[index]) {
                tapTotals[index]++;
            }
        }

        accumulators[index] += stepWeights[j];

        if (accumulators[index] >= budget)
            return true;

        return false;
    }

    /**
     * Stage 0 sees each sample. Every hitThreshold samples are summed into stage 1, and so on
     * upward, so higher stages credit coarser aggregates. Sample 0 is skipped because its start
     * falls mid-tick.
     */
    private boolean collectTimings(long accumulators[],
                                   long budget, long delta[], long count[]) {
        int j;

        for (int i = 1; i <= sampleCount; i++) {
            if (advanceTap(0, accumulators, budget,
                           delta[i], count[i], tapValues[0],
                           tapCounts, tapStamps[0], tapTotals))
                return true;

            boolean carrying = true;
            sumDelta[1] += delta[i];
            sumCounts[1] += count[i];
            tapHits[1]++;

            for (j = 1; j < stageCount; j++) {
                if (!carrying)
                    continue;

                if (tapHits[j] < hitThreshold) {
                    carrying = false;
                    continue;
                }

                if (j < stageCount - 1) {
                    sumDelta[j + 1] += sumDelta[j];
                    sumCounts[j + 1] += sumCounts[j];
                    tapHits[j + 1]++;
                }

                if (advanceTap(j, accumulators, budget,
                               sumDelta[j], sumCounts[j], tapValues[j],
                               tapCounts, tapStamps[j], tapTotals))
                    return true;

                // The stage is reset only after its sum has passed upward and been credited.
                tapHits[j] = 0;
                sumDelta[j] = 0;
                sumCounts[j] = 0;
            }
        }

        return false;
    }
}
