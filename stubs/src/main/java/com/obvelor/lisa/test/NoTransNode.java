// Stand-in for the test tool's host type com.obvelor.lisa.test.NoTransNode: a step with no transaction (end, fail, continue).
package com.obvelor.lisa.test;

import org.w3c.dom.Element;

public class NoTransNode extends TestNode {

    public void initialize(TestCase test, Element node) throws TestDefException {
        // a step without settings
    }

    /** Sends nothing anywhere; the test simply moves on. */
    protected void execute(TestExec ts) throws TestRunException {
        ts.setLastResponse("");
    }

    public String getTypeName() throws Exception {
        return "No Transaction";
    }
}
