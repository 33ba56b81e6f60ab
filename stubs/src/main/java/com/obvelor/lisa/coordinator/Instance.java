// Stand-in for the test tool's host type com.obvelor.lisa.coordinator.Instance: which test this thread is running.
package com.obvelor.lisa.coordinator;

import com.obvelor.lisa.test.TestExec;

public class Instance {

    private static final ThreadLocal<TestExec> CURRENT = new ThreadLocal<TestExec>();

    public static TestExec getThisThreadsTestExec() {
        return CURRENT.get();
    }

    /** Set by the host while a test runs a step on this thread; null clears it. */
    public static void setThisThreadsTestExec(TestExec ts) {
        if (ts == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ts);
        }
    }
}
