package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.StringTokenizer;

/*
 * The root of the Flow service tree.
 *
 * It is a FlowSequence, the "children" of which are the steps of the
 * flow. It adds its own properties (version, cleanup, persistable and
 * the designer position and zoom) and drops the "exit-on" property.
 */
public class FlowRoot extends FlowSequence {

    public static final String KEY_ROOT_VERSION = "version";
    public static final String KEY_ROOT_CLEANUP = "cleanup";
    public static final String FLOW_VERSION = "3.0";
    public static final String KEY_ROOT_PERSISTABLE = "persistable";
    public static final String KEY_ELEMENT_STARTX = "start-x";
    public static final String KEY_ELEMENT_STARTY = "start-y";
    public static final String KEY_ELEMENT_ENDX = "end-x";
    public static final String KEY_ELEMENT_ENDY = "end-y";
    public static final String KEY_ELEMENT_ZOOM = "zoom";

    private int startX, startY, endX, endY, zoom;
    private boolean persistable;

    String version = FLOW_VERSION;
    boolean cleanup;
    boolean isInitialized;
    String name;

    SignatureState sigState;
    FlowElement currentElement;  // signifies element that is "active" in designer

    public FlowRoot(Values val) {
        super(val);
        type = "ROOT";
    }

    public FlowRoot(IData val) {
        super(val);
        type = "ROOT";
    }

    public static FlowRoot createRoot(Values val) {
        // A null input gives a null root, so callers such as FlowService may end up holding no
        // flow.
        if (val == null) return null;
        FlowRoot x = new FlowRoot(val);
        // The constructor passes the data to the superclass; setValues then also reads the
        // root-only keys such as version, cleanup and the designer layout.
        x.setValues(val);
        return x;
    }

    public static FlowRoot createRoot(IData val) {
        if (val == null) return null;
        FlowRoot x = new FlowRoot(val);
        x.setFromData(val);
        return x;
    }

    /**
     * The property structure for this node.
     * Starts with everything FlowSequence has, then adds on its own bits
     *
     * @return NSRecord instance
     */
    public NSRecord getProperties() {
        NSRecord prop = super.getProperties();
        prop.addField(new NSField(null, KEY_ROOT_VERSION, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        prop.addField(new NSField(null, KEY_ROOT_CLEANUP, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        return prop;
    }

    /**
     * Get the values from this node as Values structure.
     *
     * @return the Values object
     */
    public Values getValues() {
        Values v = super.getValues();
        // The root does not carry the exit-on property it inherits from FlowSequence, so it is
        // removed before the root's own keys are added.
        v.remove("exit-on");
        Object o[][] = {
            {
                KEY_ROOT_VERSION, version
            }, {
                    KEY_ROOT_CLEANUP, String.valueOf(cleanup)
            },
            {
                KEY_ELEMENT_STARTX,(startX != 0 ? String.valueOf(startX) : null)
            },
            {
                KEY_ELEMENT_STARTY,(startY != 0 ? String.valueOf(startY) : null)
            },
            {
                KEY_ELEMENT_ENDX,(endX != 0 ? String.valueOf(endX) : null)
            },
            {
                KEY_ELEMENT_ENDY,(endY != 0 ? String.valueOf(endY) : null)
            },
            {
                KEY_ELEMENT_ZOOM,(zoom != 100 ? String.valueOf(zoom) : null)
            },
            {
                KEY_ROOT_PERSISTABLE,(persistable ? "true" : null)
            }
        };
        return v.copyFrom(new Values(o));
    }

    /**
     * Set the values for this node with a Values structure.
     *
     * @param val - The Values structure with data for this node.
     */
    public void setValues(Values val) {
        super.setValues(val);
        if (val == null)
            return;
        try {
            if (val.containsKey(KEY_ROOT_VERSION))
                version = val.getString(KEY_ROOT_VERSION);
            // A missing cleanup key means true, but any present value other than "true" (ignoring
            // case) reads as false.
            cleanup = (val.containsKey(KEY_ROOT_CLEANUP))
                    ? Boolean.valueOf(val.getString(KEY_ROOT_CLEANUP)).booleanValue() : true;
            startX = val.getInt(KEY_ELEMENT_STARTX, 0);
            startY = val.getInt(KEY_ELEMENT_STARTY, 0);
            endX = val.getInt(KEY_ELEMENT_ENDX, 0);
            endY = val.getInt(KEY_ELEMENT_ENDY, 0);
            // Zoom defaults to 100 when absent, matching getValues, which writes zoom only when it
            // differs from 100.
            zoom = val.getInt(KEY_ELEMENT_ZOOM, 100);
            persistable = val.getBoolean(KEY_ROOT_PERSISTABLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IData getAsData() {
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        // Mirrors getValues: drop exit-on, always write version and cleanup, and write position,
        // zoom and persistable only when not at their defaults.
        if (ic.first("exit-on")) ic.delete();
        IDataUtil.put(ic, KEY_ROOT_VERSION, version);
        IDataUtil.put(ic, KEY_ROOT_CLEANUP, String.valueOf(cleanup));

        if(startX != 0) IDataUtil.put(ic, KEY_ELEMENT_STARTX, String.valueOf(startX));
        if(startY != 0) IDataUtil.put(ic, KEY_ELEMENT_STARTY, String.valueOf(startY));
        if(endX != 0) IDataUtil.put(ic, KEY_ELEMENT_ENDX, String.valueOf(endX));
        if(endY != 0) IDataUtil.put(ic, KEY_ELEMENT_ENDY, String.valueOf(endY));
        if(zoom != 100) IDataUtil.put(ic, KEY_ELEMENT_ZOOM, String.valueOf(zoom));
        if(persistable) IDataUtil.put(ic, KEY_ROOT_PERSISTABLE, "true");

        ic.destroy();
        return val;
    }

    public void setFromData(IData val) {
        super.setFromData(val);
        if (val == null) return;
        IDataCursor ic = val.getCursor();
        try {
            if (ic.first(KEY_ROOT_VERSION))
                version = IDataUtil.getString(ic, KEY_ROOT_VERSION);
            // Same rule as setValues: absent cleanup reads as true, any text other than "true" as
            // false.
            cleanup = (ic.first(KEY_ROOT_CLEANUP))
                    ? Boolean.valueOf(IDataUtil.getString(ic, KEY_ROOT_CLEANUP)).booleanValue() : true;

            startX = IDataUtil.getInt(ic, KEY_ELEMENT_STARTX, 0);
            startY = IDataUtil.getInt(ic, KEY_ELEMENT_STARTY, 0);
            endX = IDataUtil.getInt(ic, KEY_ELEMENT_ENDX, 0);
            endY = IDataUtil.getInt(ic, KEY_ELEMENT_ENDY, 0);
            zoom = IDataUtil.getInt(ic, KEY_ELEMENT_ZOOM, 100);

            // Unlike setValues, persistable keeps its current value when the key is absent instead
            // of being reset.
            if (ic.first(KEY_ROOT_PERSISTABLE))
                persistable = IDataUtil.getBoolean(ic);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even after a caught exception, so the cursor is always released.
        ic.destroy();
    }

    /**
     * Get the state of this node together with its values.
     */
    public Values getStateValues() {
        // Values from getValues take precedence over the inherited state values when keys collide.
        return super.getStateValues().copyFrom(getValues());
    }

    /**
     * Set the state of this node and its values.
     */
    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
    }

    public void setNSName(String name) {
        this.name = name;
    }

    public String getNSName() {
        return this.name;
    }

    /**
     * Resolves a "/"-separated path of child indexes to an element.
     */
    public FlowElement getNode(String path) {
        if (path == null) return null;
        // Each token is a child index applied to the previous node, e.g. "2/0" is child 0 of child
        // 2 of the root; an empty path returns the root itself and a non-numeric token throws
        // NumberFormatException.
        FlowElement next = this;
        StringTokenizer st = new StringTokenizer(path, "/");
        while (st.hasMoreElements()) {
            int node = Integer.parseInt(st.nextToken());
            next = next.getNodeAt(node);
        }
        return next;
    }

    public void invoke(FlowState state) {
        super.invoke(state);
    }

    /**
     * Remembers the pipeline of the given state and marks the flow as started.
     */
    public void init(FlowState state) {
        save_pipeline = state.getPipeline();
        // Records the pipeline the flow began with and sets the start flag; this overload does not
        // touch isInitialized and never runs the namespace init.
        start = true;
    }


    /**
     * Every FlowRoot creates its own Integer object here, so this lock only orders init calls on
     * the same instance.
     */
    Integer lock = new Integer(0);

    /**
     * Initializes the flow against the namespace once, guarded by a lock.
     */
    public void init(Namespace ns) {
        // Double-checked: the unlocked test skips the lock once set, the locked test keeps two
        // threads that both passed it from running super.init twice. isInitialized is not
        // volatile, so the unlocked read may see a stale false and fall through to the locked
        // check.
        if (isInitialized) {
            return;
        }
        synchronized (lock) {
            if (isInitialized) {
                return;
            }
            else {
                super.init(ns);
                isInitialized = true;
            }
        }
    }

    public SignatureState getSignatureState(Namespace ns, NSSignature sig) {
        // Built once on first call and cached; later calls return it even when a different
        // namespace or signature is passed.
        if (sigState == null) {
            sigState = new SignatureState(this, ns, sig);
        }
        return sigState;
    }

    /**
     * Methods dealing with settings of the zoom and position of the flow designer.
     */
    public int getStartX() {
        return startX;
    }

    public void setStartX(int newSX) {
        startX = newSX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int newSY) {
        startY = newSY;
    }

    public int getEndX() {
        return endX;
    }

    public void setEndX(int newEX) {
        endX = newEX;
    }

    public int getEndY() {
        return endY;
    }

    public void setEndY(int newEY) {
        endY = newEY;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int newZoom) {
        zoom = newZoom;
    }

    public void setPersistable(boolean flag) {
        persistable = flag;
    }

    public boolean isPersistable() {
        return persistable;
    }

    public FlowElement getSelectedElement() {
        return currentElement;
    }

    public void setSelectedElement(FlowElement element) {
        // keep track of which element in Designer is "current"
        currentElement = element;
    }
}
