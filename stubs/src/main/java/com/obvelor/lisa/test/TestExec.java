// Stand-in for the test tool's host type com.obvelor.lisa.test.TestExec: the state, events and flow of one running test.
package com.obvelor.lisa.test;

import bsh.EvalError;
import bsh.Interpreter;

import com.obvelor.lisa.coordinator.Instance;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestExec {

    private static final Log log = LogFactory.getLog(TestExec.class);

    /** Parameter type of a value that names a test property. */
    public static final Class<?> PROPERTY_PARAM_TYPE = PropertyName.class;

    /** Marker type for parameters holding a property name. */
    public static final class PropertyName {
        private PropertyName() {
        }
    }

    private static final Pattern PROPERTY_REF = Pattern.compile("\\{\\{([^{}]*)\\}\\}");
    private static final int MAX_NESTING = 10;
    private static final AtomicInteger INSTANCES = new AtomicInteger();

    private final Map<String, Object> state = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final Map<String, String> nodeResponses = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final TestEventMgr eventMgr = new TestEventMgr();
    private final TestCase testCase;
    private final int instance = INSTANCES.incrementAndGet();
    private final String uniqueId = UUID.randomUUID().toString();
    private final boolean passedFromParentTest;
    private TestNode currentNode;
    private String nextNode;
    private Object lastResponse;
    private Interpreter interpreter;

    public TestExec(TestCase testCase) {
        this(testCase, false);
    }

    public TestExec(TestCase testCase, boolean passedFromParentTest) {
        this.testCase = testCase;
        this.passedFromParentTest = passedFromParentTest;
    }

    /**
     * Runs one step as the host does: makes it the current node of this thread's test, clears the
     * next node and lets the step execute.
     */
    public void executeNode(TestNode node) throws TestRunException {
        TestExec previous = Instance.getThisThreadsTestExec();
        Instance.setThisThreadsTestExec(this);
        currentNode = node;
        nextNode = null;
        try {
            node.execute(this);
        } finally {
            Instance.setThisThreadsTestExec(previous);
        }
    }

    public Object getStateValue(String key) {
        return state.get(key);
    }

    public void setStateValue(String key, Object value) {
        setStateValue(key, value, true);
    }

    /**
     * @param notify whether listeners hear a property-set event for this change
     */
    public void setStateValue(String key, Object value, boolean notify) {
        state.put(key, value);
        if (notify) {
            raiseEvent(TestEvent.EVENT_PROPERTY_SET, key, String.valueOf(value), false);
        }
    }

    public void removeState(String key) {
        state.remove(key);
    }

    /** A copy of the state, so callers may iterate while steps keep changing it. */
    public Map<String, Object> getAllState() {
        synchronized (state) {
            return new LinkedHashMap<String, Object>(state);
        }
    }

    public String getStateString(String key, String def) {
        Object v = state.get(key);
        return v != null ? v.toString() : def;
    }

    public int getStateInt(String key, int def) {
        Object v = state.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v != null) {
            try {
                return Integer.parseInt(parseInState(v.toString()).trim());
            } catch (NumberFormatException e) {
                log.warn("Property " + key + " is not a number: " + v);
            }
        }
        return def;
    }

    public boolean getStateBoolean(String key, boolean def) {
        Object v = state.get(key);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        return convertStateBoolean(v == null ? null : parseInState(v.toString()), def);
    }

    /** "true"/"yes"/"1" and "false"/"no"/"0" (any case); anything else gives the default. */
    public static boolean convertStateBoolean(String value, boolean def) {
        if (value == null) {
            return def;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("true") || v.equals("yes") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("0")) {
            return false;
        }
        return def;
    }

    /**
     * Replaces each {{name}} with the value of that property; a reference to a property that is not
     * set stays as written. References inside the values put in are expanded too.
     */
    public String parseInState(String text) {
        return parseInStateControlNesting(text, true);
    }

    /**
     * Like parseInState; with nesting false the values put in are taken as they are, so text that
     * holds "{{" itself (a file's content) is not expanded again.
     */
    public String parseInStateControlNesting(String text, boolean nesting) {
        String result = expandOnce(text);
        // Each pass expands the references the values brought in; a cycle stops after MAX_NESTING.
        for (int i = 0; nesting && i < MAX_NESTING && result != null && !result.equals(text); i++) {
            text = result;
            result = expandOnce(text);
        }
        return result;
    }

    private String expandOnce(String text) {
        if (text == null || text.indexOf("{{") < 0) {
            return text;
        }
        Matcher m = PROPERTY_REF.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object v = state.get(m.group(1).trim());
            m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v.toString() : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public void raiseEvent(int eventId, String shortDesc, String longDesc) {
        raiseEvent(eventId, shortDesc, longDesc, true);
    }

    /**
     * @param parse whether property references in the descriptions are expanded first
     */
    public void raiseEvent(int eventId, String shortDesc, String longDesc, boolean parse) {
        if (parse) {
            shortDesc = parseInState(shortDesc);
            longDesc = parseInState(longDesc);
        }
        String testName = testCase != null ? testCase.getName() : null;
        eventMgr.fire(new TestEvent(eventId, testName, getCurrentNodeName(), shortDesc, longDesc));
    }

    public void log(String shortDesc, String longDesc) {
        raiseEvent(TestEvent.EVENT_LOG, shortDesc, longDesc, false);
    }

    public TestEventMgr getTestEventMgr() {
        return eventMgr;
    }

    public void setNextNode(String name) {
        nextNode = name;
    }

    public String getNextNode() {
        return nextNode;
    }

    public void setLastResponse(Object response) {
        lastResponse = response;
    }

    public Object getLastResponse() {
        return lastResponse;
    }

    public TestCase getTestCase() {
        return testCase;
    }

    public TestNode getCurrentNode() {
        return currentNode;
    }

    public String getCurrentNodeName() {
        return currentNode != null ? currentNode.getName() : null;
    }

    public int getInstance() {
        return instance;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isPassedFromParentTest() {
        return passedFromParentTest;
    }

    /** Keeps the response an editor got for a step, e.g. from its test button. */
    public void saveNodeResponse(String nodeName, String response) {
        nodeResponses.put(nodeName, response);
    }

    public String getNodeResponse(String nodeName) {
        return nodeResponses.get(nodeName);
    }

    /**
     * Runs a BeanShell script in this test's interpreter; the script sees this TestExec as
     * testExec and each property whose name is a Java identifier as a variable.
     */
    public synchronized Object exececuteScript(String script) throws EvalError {
        if (interpreter == null) {
            interpreter = new Interpreter();
            interpreter.setClassLoader(Thread.currentThread().getContextClassLoader());
        }
        interpreter.set("testExec", this);
        for (Map.Entry<String, Object> e : getAllState().entrySet()) {
            if (isIdentifier(e.getKey())) {
                interpreter.set(e.getKey(), e.getValue());
            }
        }
        return interpreter.eval(script);
    }

    private static boolean isIdentifier(String s) {
        if (s == null || s.isEmpty() || !Character.isJavaIdentifierStart(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            if (!Character.isJavaIdentifierPart(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
