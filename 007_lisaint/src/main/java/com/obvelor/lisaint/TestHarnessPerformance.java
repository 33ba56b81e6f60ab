/*
 * Times tight loops of log4j's isDebugEnabled, TestHarness.isEnabled and isActive, and open/close
 * pairs, then prints each call's average cost and asserts that it stays under one millisecond.
 * Each test reads System.nanoTime before and after its loop and passes the elapsed nanos and the
 * run count to stats. The open/close tests need LISA integration enabled, because the TestHarness
 * constructor throws otherwise. With no transaction already open on the thread, each pair opens
 * and closes a root transaction, so logging setup and teardown run on every iteration.
 */
package com.obvelor.lisaint;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Performance tests for the TestHarness class. TestHarness is the API to LISA. */
@SuppressWarnings("ALL")
public class TestHarnessPerformance extends AbstractIntegrationTestCase {

    private static int ONE_THOUSAND = 1000;

    private static int FIVE_THOUSAND = 5 * ONE_THOUSAND;
    private static int TEN_THOUSAND = 2 * FIVE_THOUSAND;

    private static int ONE_HUNDRED_THOUSAND = 10 * TEN_THOUSAND;
    private static int ONE_MILLION = 10 * ONE_HUNDRED_THOUSAND;

    private static int TEN_MILLION = 10 * ONE_MILLION;

    /**
     * 100,000 iterations for the cheap checks; the open/close tests use their own 5,000.
     */
    private static int RUNS = ONE_HUNDRED_THOUSAND;


    public void testEquivalentLog4JPerformance() {
        org.apache.log4j.Logger debugger = org.apache.log4j.Logger.getLogger(TestHarnessPerformance.class);
        long now = System.nanoTime();
        for (int i=0; i<RUNS; i++) {
            debugger.isDebugEnabled();
        }
        long then = System.nanoTime();
        long total = then - now;
        stats("log4j.isDebugEnabled", total, RUNS);
    }

    public void testIsEnabledPerformanceWhenNotActive() {
        long now = System.nanoTime();
        for (int i=0; i<RUNS; i++) {
            TestHarness.isEnabled();
        }
        long then = System.nanoTime();
        long total = then - now;
        stats("TestHarness.isEnabled()", total, RUNS);
    }

    public void testIsActivePerformanceWhenNotActive() {
        long now = System.nanoTime();
        for (int i=0; i<RUNS; i++) {
            TestHarness.isActive();
        }
        long then = System.nanoTime();
        long total = then - now;
        stats("TestHarness.isActive()", total, RUNS);
    }

    public void testIsEnabledPerformanceWhenActiveLoggingOff() {
        // OFF ranks above INFO, so each root open lowers the root logger, and any other logger set
        // to OFF, to INFO, and each close puts back the saved level. The timing therefore includes
        // that swap.
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.OFF);
        long now = System.nanoTime();
        int runs = 5*ONE_THOUSAND;
        for (int i=0; i<runs; i++) {
            TestHarness.openOnCurrentThread("transactionName");
            TestHarness.closeOnCurrentThread();
        }
        long then = System.nanoTime();
        long total = then - now;
        stats("TestHarness open & close, logging off", total, runs);
    }

    public void testIsEnabledPerformanceWhenActiveLoggingInfo() {
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
        // This logger's explicit OFF level also ranks above INFO, so setupLogging lowers it to
        // INFO for the length of each transaction and teardownLogging restores it.
        org.apache.log4j.Logger.getLogger("com.obvelor.lisaint.LisaCollector").setLevel(org.apache.log4j.Level.OFF);
        long now = System.nanoTime();
        int runs = 5*ONE_THOUSAND;
        for (int i=0; i<runs; i++) {
            TestHarness.openOnCurrentThread("transactionName");
            TestHarness.closeOnCurrentThread();
        }
        long then = System.nanoTime();
        long total = then - now;
        stats("TestHarness open & close, logging INFO", total, runs);
    }


    /**
     * Measures CPU time on a JvmInfo, then adds more work and calls recalc, checking that thread
     * CPU time grows and never exceeds wallclock time.
     */
    public void DONT_BOTHER_testJvmInfoThreadTime() throws Exception {
        JvmInfo j = new JvmInfo();
        j.start();
        doSomethingExpensive();
        j.finished();
        System.out.println(j);
        long t1 = j.getThreadCpuTimeMillis();
        assertTrue("ThreadTime>0", t1 > 0);
        doSomethingExpensive();
        doSomethingExpensive();
        j.recalc();
        long t2 = j.getThreadCpuTimeMillis();
        System.out.println(j);
        assertTrue("thread time should have increased", t2 > t1);

        // thread time should never exceed wallclock time.
        long wallclock = j.getWallclockMillis();
        assertTrue("thread time ("+t2+") should be <= wallclock time ("+wallclock+")", (t2 <= wallclock));
    }

    /**
     * Example: 50,000,000 nanos over 100,000 runs gives 500 ns per call, which is 0.5 µs or 0.0005
     * ms, so the assertion passes; it fails only once the average reaches 1,000,000 ns.
     */
    private void stats(String method, long total, long runs) {
        double costplus = (double)total/runs;
        double costms = costplus/1000000;
        System.out.println(runs+ " "+method+" runs in " +
            total + " nanos ; " +
            "cost of 1 call is "+costplus + " nanoseconds, or "+(costplus/1000d)+" microseconds, or "+costms+" millseconds");
        assertTrue("Avg cost of a trans is > 1 ms ("+costms+"ms)", costms < 1.0);

    }


}
