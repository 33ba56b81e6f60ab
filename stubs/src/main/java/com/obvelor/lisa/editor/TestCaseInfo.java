// Stand-in for the test tool's host type com.obvelor.lisa.editor.TestCaseInfo: the editor's model of a test case, its steps and configurations.
package com.obvelor.lisa.editor;

import com.obvelor.lisa.test.Configuration;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.util.ParameterList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestCaseInfo {

    /** The configuration chosen for the run, and the test's own configurations. */
    public Configuration config;
    public List<Configuration> configs = new ArrayList<Configuration>();

    private final List<TestNodeInfo> nodes = new ArrayList<TestNodeInfo>();
    private final Map<String, Object> launchState = new LinkedHashMap<String, Object>();
    private Configuration defaultConfig = new Configuration("project", new ParameterList());
    private String name;
    private String testCaseFileName;
    private TestExec testExec;

    /** Builds the model from a loaded test: one model per step, each leading to the next, then its end and fail nodes. */
    public void initFromTestCase(TestCase tc) throws TestDefException {
        name = tc.getName();
        nodes.clear();
        TestNodeInfo previous = null;
        for (TestNode node : tc.getNodes().values()) {
            TestNodeInfo ni = TestNodeInfo.factory(node.getClass());
            ni.migrate(node, this);
            nodes.add(ni);
            if (previous != null) {
                previous.setNextNode(ni);
            }
            previous = ni;
        }
        for (TestNodeInfo special : new TestNodeInfo[] { TestNodeInfo.makeFinalNode(this), TestNodeInfo.makeErrorNode(this) }) {
            if (!nodes.contains(special)) {
                addNode(special, -1);
            }
        }
    }

    public String getName() {
        return name;
    }

    public List<TestNodeInfo> getNodes() {
        return nodes;
    }

    /** Adds the step at the index, or at the end for -1. */
    public void addNode(TestNodeInfo ni, int index) {
        ni.setTestCaseInfo(this);
        if (index < 0 || index > nodes.size()) {
            nodes.add(ni);
        } else {
            nodes.add(index, ni);
        }
    }

    public TestNodeInfo findNode(String nodeName) {
        for (TestNodeInfo ni : nodes) {
            if (ni.getName() != null && ni.getName().equals(nodeName)) {
                return ni;
            }
        }
        return null;
    }

    /** The project's configuration, under the test's own. */
    public Configuration getDefaultConfig() {
        return defaultConfig;
    }

    public void setDefaultConfig(Configuration defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    /** The properties a run of this test starts with. */
    public Map<String, Object> getLaunchState() {
        return launchState;
    }

    public String getTestCaseFileName() {
        return testCaseFileName;
    }

    public void setTestCaseFileName(String testCaseFileName) {
        this.testCaseFileName = testCaseFileName;
    }

    /** The test run the editor uses to try steps, started with the launch state. */
    public synchronized TestExec getTestExec() {
        if (testExec == null) {
            testExec = new TestExec(new TestCase(name));
            for (Map.Entry<String, Object> e : launchState.entrySet()) {
                testExec.setStateValue(e.getKey(), e.getValue(), false);
            }
        }
        return testExec;
    }
}
