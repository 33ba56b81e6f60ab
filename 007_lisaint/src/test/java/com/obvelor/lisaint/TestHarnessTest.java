package com.obvelor.lisaint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TestHarnessTest {

    /** A root opened with no logger and no level logs at INFO, and says so. */
    @Test
    public void aRootOpenedWithNoLevelReportsInfo() {
        TestHarness.openOnCurrentThread("levels", false, false, null, null);
        try {
            assertEquals("INFO", TestHarness.getIntegrationLogLevel());
        } finally {
            // Closed in finally so a failed assert does not leave the root open on this thread for
            // later tests.
            TestHarness.closeOnCurrentThread();
        }
    }
}
