package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * The Base Class for a Flow Service.
 */
public abstract class FlowService extends NSService {

    /**
     * The service type of Flow services
     */
    public static final NSServiceType SVC_FLOW = NSServiceType.create("flow", "default");

    FlowRoot flow;

    public static final String KEY_FLOW_ROOT = "flow";

    /**
     * Create a Flow Service
     */
    public FlowService(Namespace ns, NSPackage pkg, NSName node, FlowRoot flow) {
        super(ns, pkg, node, SVC_FLOW);
        this.flow = flow;
    }

    protected FlowService(Namespace ns, Values vals) {
        super(ns, vals);
    }

    /**
     * Get the Flow Instance that defines this service
     */
    public FlowRoot getFlowRoot() {
        return flow;
    }

    /**
     * Set the Flow Instance that defines this service
     */
    public void setFlowRoot(FlowRoot fr) {
        flow = fr;
    }

    /**
     * Get the Values representation of the service
     */
    public Values getValues() {
        Values v = super.getValues();
        // The FlowRoot object is stored directly under "flow", not converted to its Values form.
        v.put(KEY_FLOW_ROOT, flow);
        return v;
    }

    /**
     * Set the service from its Values representation
     */
    public void setValues(Values val) {
        super.setValues(val);
        // A missing flow key yields a null root through createRoot rather than an error; a null
        // val itself throws here.
        flow = FlowRoot.createRoot(val.getValues(KEY_FLOW_ROOT));
    }

    /**
     * Get the IData representation of the service, same as values.
     */
    public IData getAsData() {
        // Starts from the Values form; this cast relies on Values being usable as IData.
        IData v = super.getValues();
        IDataCursor ic = v.getCursor();
        // Unlike getValues, the flow key is left out entirely when there is no root.
        if (flow != null) IDataUtil.put(ic, KEY_FLOW_ROOT, this.flow);
        ic.destroy();
        return v;
    }

    /**
     * Set the IData representation of the service, same as with values.
     */
    public void setFromData(IData val) {
        // The base class is filled through its Values setter, with the IData wrapped by
        // Values.use.
        super.setValues(Values.use(val));
        IDataCursor ic = val.getCursor();
        // A missing or null flow entry gives a null root because createRoot returns null for null
        // input.
        flow = FlowRoot.createRoot(IDataUtil.getIData(ic, KEY_FLOW_ROOT));
        ic.destroy();
    }


    /**
     * Invoke the service. These methods vary in the parameter and
     * the return data format of IData/Values.
     */
    public abstract Values invoke(Values val) throws Exception;

    public abstract IData invoke(IData val) throws Exception;

    /**
     * Invoke the service and return its flow state
     */
    public abstract FlowState invokeMonitor(Values val);

    public abstract FlowState invokeMonitor(IData val);


    /**
     * Invoke the service into a given flow state
     */
    public abstract FlowState invokeMonitorInto(Values val, FlowState state);

    public abstract FlowState invokeMonitorInto(IData val, FlowState state);
}
