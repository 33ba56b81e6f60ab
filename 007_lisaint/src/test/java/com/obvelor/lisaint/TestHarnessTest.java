package com.obvelor.lisaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Test;

public class TestHarnessTest {

    /** A root opened with no logger and no level logs at INFO, and says so. */
    @Test
    public void aRootOpenedWithNoLevelReportsInfo() {
        TestHarness.openOnCurrentThread("levels", false, false, null, null);
        try {
            assertEquals("INFO", TestHarness.getIntegrationLogLevel());
        } finally {
            TestHarness.closeOnCurrentThread();
        }
    }

    /** The levels and appenders a root sets on its parent logger are undone when it closes, while another thread's root is open too. */
    @Test
    public void aRootUndoesItsParentLoggerWithAnotherRootOpen() throws Exception {
        Logger app = Logger.getLogger("lisaint.test.app");
        app.setLevel(Level.WARN);
        TestHarness.openOnCurrentThread("own", false, false, "lisaint.test.app", Level.DEBUG);
        TestHarness.closeOnCurrentThread();
        assertEquals(Level.WARN, app.getLevel());

        Level rootLevel = LogManager.getRootLogger().getLevel();
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            other.submit(() -> TestHarness.openOnCurrentThread("a", false, false, "lisaint.test.made", Level.DEBUG)).get();
            TestHarness.openOnCurrentThread("b", false, false, null, Level.INFO);
            other.submit(() -> TestHarness.closeOnCurrentThread()).get();
            TestHarness.closeOnCurrentThread();
        } finally {
            other.shutdown();
        }
        Logger made = LogManager.exists("lisaint.test.made");
        assertFalse("an appender stays on " + made.getName(), made.getAllAppenders().hasMoreElements());
        assertNull(made.getLevel());
        assertEquals(rootLevel, LogManager.getRootLogger().getLevel());
    }
}
