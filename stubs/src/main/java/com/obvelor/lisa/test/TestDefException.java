// Stand-in for the test tool's host type com.obvelor.lisa.test.TestDefException: a fault in a test definition.
package com.obvelor.lisa.test;

public class TestDefException extends Exception {

    private static final long serialVersionUID = 1L;

    public TestDefException(String msg) {
        super(msg);
    }

    public TestDefException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
