// Stand-in for the test tool's host type com.obvelor.lisa.test.CustJavaNodeInterface: a step written as plain Java logic.
package com.obvelor.lisa.test;

import com.obvelor.util.ParameterList;

import java.io.Serializable;
import java.util.Map;

import org.w3c.dom.Element;

public interface CustJavaNodeInterface extends Serializable {

    /** Runs the step with its parameter values by key; the result becomes the step's response. */
    Object executeNodeLogic(TestExec ts, Map map) throws TestRunException;

    /** The parameters the step offers, with their defaults. */
    ParameterList getParameters();

    void initialize(TestCase testCase, Element element) throws TestDefException;
}
