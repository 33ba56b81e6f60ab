// Stand-in for the test tool's host type com.obvelor.lisa.remote.plumbing.JMSInvocationException: a call to an agent that failed.
package com.obvelor.lisa.remote.plumbing;

public class JMSInvocationException extends Exception {

    private static final long serialVersionUID = 1L;

    public JMSInvocationException(String msg) {
        super(msg);
    }

    public JMSInvocationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
