package com.obvelor.lisaint;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One component of a transaction (a unit of work and the data collected while it ran). Components
 * nest: each child knows its parent and the parent lists its children.
 */
public class CompInfo extends LisaCollector {
    static final String TAG = "CompInfo";

    /**
     * A public no-arg constructor is needed to rebuild components from XML (see IReport).
     */
    public CompInfo() {
    }

    public CompInfo(CompInfo parentComp, String name) {
        super(parentComp, name);
    }

    /** Starts a new component under this one and returns it. */
    public CompInfo newChildComp(String name) {
        // The child gets this component as its parent, and addChild lists it here; both links are
        // needed for the tree.
        CompInfo child = new CompInfo(this, name);
        addChild(child);
        return child;
    }

    /** Writes &lt;CompInfo&gt; with the collected data and the children inside. */
    public void writeXML(PrintWriter pw) {
        // The component's data and its children are written inside this element.
        pw.println("<" + TAG + ">");
        super.writeXML(pw);
        pw.println("</" + TAG + ">");
    }

    /** This component and its children as XML. */
    public String toXML() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeXML(pw);
        pw.flush();
        return sw.toString();
    }
}
