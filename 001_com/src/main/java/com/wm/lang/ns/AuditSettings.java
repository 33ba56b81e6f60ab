package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * When a node's runs are logged and with how much of the pipeline.
 */
public class AuditSettings
{
    public static final String KEY_START_EXECUTION = "startExecution";
    public static final String KEY_STOP_EXECUTION = "stopExecution";
    public static final String KEY_ON_ERROR = "onError";
    /** 0 never, 1 on errors only, 2 always */
    public static final String KEY_INCLUDE_PIPELINE = "includePipeline";

    boolean startExecution;
    boolean stopExecution;
    /**
     * By default only errors are logged, without the pipeline.
     */
    boolean onError = true;
    int includePipeline;

    public boolean isStartExecution()
    {
	return startExecution;
    }

    public void setStartExecution(boolean b)
    {
	startExecution = b;
    }

    public boolean isStopExecution()
    {
	return stopExecution;
    }

    public void setStopExecution(boolean b)
    {
	stopExecution = b;
    }

    public boolean isOnError()
    {
	return onError;
    }

    public void setOnError(boolean b)
    {
	onError = b;
    }

    public int getIncludePipeline()
    {
	return includePipeline;
    }

    public void setIncludePipeline(int i)
    {
	// A value out of range becomes 0 (never) and is not clamped: both 5 and -1 give 0.
	includePipeline = (i >= 0 && i <= 2) ? i : 0;
    }

    /** Takes over the settings of as. @return whether anything changed. */
    public boolean setFromAuditSettings(AuditSettings as)
    {
	// A null argument changes nothing and reports false.
	if (as == null)
	    return false;
	// The comparison runs before the copy, since afterwards the fields are equal.
	boolean changed = startExecution != as.startExecution || stopExecution != as.stopExecution
	    || onError != as.onError || includePipeline != as.includePipeline;
	startExecution = as.startExecution;
	stopExecution = as.stopExecution;
	onError = as.onError;
	includePipeline = as.includePipeline;
	return changed;
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	// All four values are written as strings, for example "true" or "2".
	c.insertAfter(KEY_START_EXECUTION, String.valueOf(startExecution));
	c.insertAfter(KEY_STOP_EXECUTION, String.valueOf(stopExecution));
	c.insertAfter(KEY_ON_ERROR, String.valueOf(onError));
	c.insertAfter(KEY_INCLUDE_PIPELINE, String.valueOf(includePipeline));
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	// Absent keys keep their current values; d must not be null.
	if (c.first(KEY_START_EXECUTION))
	    startExecution = IDataUtil.getBoolean(c);
	if (c.first(KEY_STOP_EXECUTION))
	    stopExecution = IDataUtil.getBoolean(c);
	if (c.first(KEY_ON_ERROR))
	    onError = IDataUtil.getBoolean(c);
	// A missing includePipeline keeps the current value; one out of range becomes 0.
	setIncludePipeline(IDataUtil.getInt(c, KEY_INCLUDE_PIPELINE, includePipeline));
	c.destroy();
    }
}
