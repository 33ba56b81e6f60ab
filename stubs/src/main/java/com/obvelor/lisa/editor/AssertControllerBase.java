// Stand-in for the test tool's host type com.obvelor.lisa.editor.AssertControllerBase: the editor's model of one assertion on a step.
package com.obvelor.lisa.editor;

import com.obvelor.util.ParameterList;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AssertControllerBase {

    /** Assertion types offered first for Web 2.0 steps. */
    public static final Collection<String> web20Favorites = new ArrayList<String>();

    private TestCaseInfo testCaseInfo;
    private TestNodeInfo nodeInfo;
    private String name = "Assertion";
    private String type;
    private String log;
    private String then;
    private boolean assertTrue;
    private ParameterList customParameters = new ParameterList();

    /** The test case and step this assertion belongs to. */
    public void setEditorTarget(TestCaseInfo tc, TestNodeInfo node) {
        this.testCaseInfo = tc;
        this.nodeInfo = node;
    }

    public TestCaseInfo getTestCaseInfo() {
        return testCaseInfo;
    }

    public TestNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The assertion's class name. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    /** The step the test goes to when the assertion fires. */
    public String getThen() {
        return then;
    }

    public void setThen(String then) {
        this.then = then;
    }

    /** Whether the assertion fires when its check holds (else when it fails). */
    public boolean isAssertTrue() {
        return assertTrue;
    }

    public void setAssertTrue(boolean assertTrue) {
        this.assertTrue = assertTrue;
    }

    public ParameterList getCustomParameters() {
        return customParameters;
    }

    public void setCustomParameters(ParameterList customParameters) {
        this.customParameters = customParameters;
    }
}
