// Stand-in for the test tool's host type com.obvelor.lisa.editor.TestNodeInfo: the editor's model of one step of a test case.
package com.obvelor.lisa.editor;

import com.obvelor.lisa.test.NoTransNode;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestNodeInfo {

    private static final String ABORT_NODE = "abort";

    /** The step's filters (FilterController) and assertions (AssertControllerBase), in order. */
    public List<Object> filters = new ArrayList<Object>();
    public List<Object> results = new ArrayList<Object>();
    /** The data sets feeding the step. */
    public List<Object> dataSets = new ArrayList<Object>();

    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private String name;
    private String type;
    private TestCaseInfo testCaseInfo;
    private TestNodeInfo nextNode;
    private TestNodeInfo refererNode;
    private String elseNode;
    private String ret;
    private String log;
    private String docs;
    private String thinkSpec;
    private boolean quiet;
    private boolean newTMCreated;

    /**
     * The editor model for a step class: the class named like the step with "Controller" added
     * (as a plug-in registers it) when there is one, else a plain TestNodeInfo.
     */
    public static TestNodeInfo factory(Class<?> nodeClass) {
        TestNodeInfo ni;
        try {
            Class<?> c = Class.forName(nodeClass.getName() + "Controller", true, nodeClass.getClassLoader());
            ni = TestNodeInfo.class.isAssignableFrom(c) ? (TestNodeInfo) c.getDeclaredConstructor().newInstance() : new TestNodeInfo();
        } catch (ClassNotFoundException e) {
            ni = new TestNodeInfo();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the editor model of " + nodeClass.getName(), e);
        }
        ni.setType(nodeClass.getName());
        return ni;
    }

    /** The test case's end node, made when it has none yet (the caller adds it). */
    public static TestNodeInfo makeFinalNode(TestCaseInfo tc) {
        return makeSpecialNode(tc, TestCase.END_NODE);
    }

    /** The test case's fail node, made when it has none yet (the caller adds it). */
    public static TestNodeInfo makeErrorNode(TestCaseInfo tc) {
        return makeSpecialNode(tc, TestCase.FAIL_NODE);
    }

    private static TestNodeInfo makeSpecialNode(TestCaseInfo tc, String name) {
        TestNodeInfo existing = tc.findNode(name);
        if (existing != null) {
            return existing;
        }
        TestNodeInfo ni = factory(NoTransNode.class);
        ni.migrate(tc, name);
        return ni;
    }

    /** Makes this a new step of that name in the test case. */
    public void migrate(TestCaseInfo tc, String name) {
        this.testCaseInfo = tc;
        setName(name);
    }

    /** Takes over a step of a loaded test: its name and type, then the step itself through migrate(Object). */
    public void migrate(TestNode tn, TestCaseInfo tc) throws TestDefException {
        this.testCaseInfo = tc;
        setName(tn.getName());
        setType(tn.getClass().getName());
        migrate((Object) tn);
    }

    /** Plug-in models keep the step object here; a plain step has nothing more to keep. */
    public void migrate(Object testCaseObj) {
    }

    /** The model this controller edits, which is itself. */
    public TestNodeInfo getTestNode() {
        return this;
    }

    public boolean isNodeEndType() {
        return TestCase.END_NODE.equals(name) || TestCase.FAIL_NODE.equals(name) || ABORT_NODE.equals(name);
    }

    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TestCaseInfo getTestCaseInfo() {
        return testCaseInfo;
    }

    public void setTestCaseInfo(TestCaseInfo testCaseInfo) {
        this.testCaseInfo = testCaseInfo;
    }

    public TestNodeInfo getNextNode() {
        return nextNode;
    }

    public void setNextNode(TestNodeInfo nextNode) {
        this.nextNode = nextNode;
    }

    public TestNodeInfo getRefererNode() {
        return refererNode;
    }

    public void setRefererNode(TestNodeInfo refererNode) {
        this.refererNode = refererNode;
    }

    public String getElseNode() {
        return elseNode;
    }

    public void setElseNode(String elseNode) {
        this.elseNode = elseNode;
    }

    /** The last response of the step, as shown in the editor. */
    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getDocs() {
        return docs;
    }

    public void setDocs(String docs) {
        this.docs = docs;
    }

    public String getThinkSpec() {
        return thinkSpec;
    }

    public boolean isQuiet() {
        return quiet;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /** Marks a step made from the terminal recorder, not yet saved. */
    public void setIsNewTMCreated(boolean newTMCreated) {
        this.newTMCreated = newTMCreated;
    }

    public boolean isNewTMCreated() {
        return newTMCreated;
    }
}
