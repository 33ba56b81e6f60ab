package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A sequence of steps. exit-on says when it stops: at the first failure (FAILURE, the default),
 * at the first step that succeeds (SUCCESS), or after all steps whatever they gave (DONE).
 */
public class FlowSequence extends FlowElement
{
    public static final String KEY_EXIT_ON = "exit-on";
    public static final String KEY_START = "start";

    String exitOn;
    /** the pipeline the sequence started with */
    IData save_pipeline;
    boolean start;

    public FlowSequence(Values val)
    {
	super(val);
    }

    public FlowSequence(IData val)
    {
	super(val);
    }

    public String getExitOn()
    {
	return exitOn == null ? "FAILURE" : exitOn;
    }

    public void setExitOn(String exitOn)
    {
	this.exitOn = exitOn;
    }

    public NSRecord getProperties()
    {
	NSRecord prop = super.getProperties();
	prop.addField(new NSField(null, KEY_EXIT_ON, NSField.FIELD_STRING, NSField.DIM_SCALAR));
	return prop;
    }

    public Values getValues()
    {
	Values v = super.getValues();
	v.put(KEY_EXIT_ON, getExitOn());
	return v;
    }

    public void setValues(Values val)
    {
	super.setValues(val);
	if (val != null)
	    exitOn = val.getString(KEY_EXIT_ON);
    }

    boolean known(String key)
    {
	return super.known(key) || KEY_EXIT_ON.equals(key);
    }

    public Values getStateValues()
    {
	Values v = super.getStateValues();
	v.put(KEY_START, String.valueOf(start));
	return v;
    }

    public void setStateValues(Values val)
    {
	super.setStateValues(val);
	start = val != null && "true".equals(val.getString(KEY_START));
    }

    public void init(Namespace ns)
    {
	super.init(ns);
    }

    public void invoke(FlowState state)
    {
	if (!start) {
	    // a copy, as steps change the pipeline in place
	    save_pipeline = IDataFactory.create();
	    IDataUtil.copy(state.getPipeline(), save_pipeline);
	    start = true;
	}
	String exit = getExitOn();
	for (int i = 0; i < getNodeCount(); i++) {
	    FlowElement step = getNodeAt(i);
	    if (!step.isEnabled())
		continue;
	    // exit-on SUCCESS: a failed step's failure stands until the next step runs, so the
	    // sequence fails where no step succeeds
	    if ("SUCCESS".equals(exit))
		state.clearFailure();
	    step.invoke(state);
	    if (state.hasFailed()) {
		if ("FAILURE".equals(exit))
		    break;
		// the next step starts from the pipeline the sequence started with
		if (save_pipeline != null) {
		    IData pipeline = IDataFactory.create();
		    IDataUtil.copy(save_pipeline, pipeline);
		    state.setPipeline(pipeline);
		}
		if (!"SUCCESS".equals(exit))
		    state.clearFailure();
	    } else if ("SUCCESS".equals(exit)) {
		break;
	    }
	}
	start = false;
    }
}
