// Stand-in for the test tool's host type com.obvelor.lisa.test.FilterBaseImpl: the base of a filter run before and after a step.
package com.obvelor.lisa.test;

import com.obvelor.util.ParameterList;

import java.io.Serializable;

import org.w3c.dom.Element;

public abstract class FilterBaseImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Label of the parameter naming the property a filter writes. */
    public static final String PROP_PARAM_DESC = "Property Name";

    public abstract String getTypeName() throws Exception;

    public abstract void initialize(Element e) throws TestDefException;

    public abstract ParameterList getParameters();

    /** Runs before the step; true ends the step here. */
    public abstract boolean subPreFilter(TestExec ts) throws TestRunException;

    /** Runs after the step; true ends the step here. */
    public abstract boolean subPostFilter(TestExec ts) throws TestRunException;
}
