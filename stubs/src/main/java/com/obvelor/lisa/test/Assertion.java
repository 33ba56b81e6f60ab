// Stand-in for the test tool's host type com.obvelor.lisa.test.Assertion: the base of a check on a step's result.
package com.obvelor.lisa.test;

import com.obvelor.util.ParameterList;

import java.io.Serializable;

import org.w3c.dom.Element;

public abstract class Assertion implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getTypeName() throws Exception;

    public abstract void initialize(Element e) throws TestDefException;

    public abstract ParameterList getCustomParameters();

    /** True when the assertion holds for the step's result. */
    protected abstract boolean evaluate(TestExec ts, Object result);
}
