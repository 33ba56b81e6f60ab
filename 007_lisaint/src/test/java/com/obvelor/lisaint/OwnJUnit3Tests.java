package com.obvelor.lisaint;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** Runs the part's own JUnit 3 tests, which live with the main classes, in the build. */
@RunWith(Suite.class)
@Suite.SuiteClasses({Test_5835.class, TestTheBasics.class, TestMultipleResultSets.class, TestHarnessPerformance.class})
public class OwnJUnit3Tests {
}
