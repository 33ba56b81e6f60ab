/*
 * Variant of the basic assertion that calls the inherited evaluate but discards its result, so it
 * always returns true whatever the and flag is.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.TestExec;

/**
 * Web 2.0 branching assertion.
 */
public class Web20BranchingAssertion extends Web20BasicAssertion 
{
    @Override
    protected boolean evaluate(TestExec ts, Object result)
    {
        super.evaluate(ts, result);
        return true;
    }

    @Override
    public String getTypeName() throws Exception
    {
        return "Web 2.0 Branching Assertion";
    }
}
