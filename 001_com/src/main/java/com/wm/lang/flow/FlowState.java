package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * The state of one run of a flow: its pipeline and the step it failed at, if any.
 */
public class FlowState
{
    private IData pipeline;
    private FlowElement failedElement;
    private Throwable error;

    public FlowState(IData pipeline)
    {
	// A null pipeline becomes an empty IData, so a new state always has one; setPipeline can still
	// set null.
	this.pipeline = pipeline == null ? IDataFactory.create() : pipeline;
    }

    public IData getPipeline()
    {
	return pipeline;
    }

    public void setPipeline(IData pipeline)
    {
	this.pipeline = pipeline;
    }

    public boolean hasFailed()
    {
	// Failure is judged by the error alone, so fail(element, null) records no failure.
	return error != null;
    }

    public Throwable getError()
    {
	return error;
    }

    public FlowElement getFailedElement()
    {
	return failedElement;
    }

    /** Records that element failed with error. */
    public void fail(FlowElement element, Throwable error)
    {
	failedElement = element;
	this.error = error;
    }

    /** Forgets a failure (a step that exits on failure recovered from it). */
    public void clearFailure()
    {
	failedElement = null;
	error = null;
    }
}
