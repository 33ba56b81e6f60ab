// Stand-in for the test tool's host type com.obvelor.lisa.test.TestRunException: a fault while a test runs.
package com.obvelor.lisa.test;

public class TestRunException extends Exception {

    private static final long serialVersionUID = 1L;

    public TestRunException(String msg) {
        super(msg);
    }

    public TestRunException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
