// Stand-in for the test tool's host type com.obvelor.lisa.test.TestCase: a named test holding its steps by name.
package com.obvelor.lisa.test;

import java.util.LinkedHashMap;
import java.util.Map;

public class TestCase {

    public static final String FAIL_NODE = "fail";
    public static final String END_NODE = "end";
    public static final String CONTINUE_NODE = "continue";
    public static final String CONTINUE_NODE_QUIET = "continue (quiet)";

    private final String name;
    private final Map<String, TestNode> nodes = new LinkedHashMap<String, TestNode>();

    public TestCase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The steps in the order they were added, by name. */
    public Map<String, TestNode> getNodes() {
        return nodes;
    }

    public void addNode(TestNode node) {
        nodes.put(node.getName(), node);
    }
}
