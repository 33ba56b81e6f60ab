// Stand-in for the test tool's host type com.obvelor.lisa.test.TestNode: the base of a test step.
package com.obvelor.lisa.test;

import org.w3c.dom.Element;

public abstract class TestNode {

    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Reads the step's settings from its element in the test definition. */
    public abstract void initialize(TestCase test, Element node) throws TestDefException;

    protected abstract void execute(TestExec ts) throws TestRunException;

    public abstract String getTypeName() throws Exception;

    /** Called when the test ends; a step holding nothing needs no cleanup. */
    public void destroy(TestExec ts) {
    }

    /**
     * Reports a failed step and sends the test to the step's error node (its property references
     * expanded), or to the fail node when it has none.
     */
    protected void raiseNodeFailedEvent(TestExec ts, String errorNode, String nodeName, String msg, Throwable e) {
        String detail = e != null ? LisaException.exceptionToString("", nodeName, msg, e instanceof Exception ? (Exception) e : new Exception(e)) : msg;
        ts.raiseEvent(TestEvent.EVENT_STEP_FAILED, nodeName, detail, false);
        String target = ts.parseInState(errorNode);
        ts.setNextNode(target == null || target.length() == 0 ? TestCase.FAIL_NODE : target);
    }
}
