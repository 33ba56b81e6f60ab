// Stand-in for the test tool's host type com.obvelor.lisa.test.TestEvent: one event raised by a running test.
package com.obvelor.lisa.test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TestEvent {

    /** Chooses which events a listener hears. */
    public interface Filter {
        boolean accept(TestEvent e);
    }

    public static final int EVENT_PROPERTY_SET = 12;
    public static final int EVENT_ASSERTION_FIRED = 16;
    public static final int EVENT_STEP_RESPONSE = 17;
    public static final int EVENT_STEP_RESPONSE_TIME = 18;
    public static final int EVENT_STEP_FAILED = 20;
    public static final int EVENT_LOG = 21;
    public static final int EVENT_STEP_REQUEST = 22;
    public static final int EVENT_ERROR = 23;
    public static final int EVENT_TEST_ENDED = 24;
    public static final int EVENT_STEP_ERROR = 25;
    public static final int EVENT_WARNING = 41;

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        NAMES.put(EVENT_PROPERTY_SET, "Property set");
        NAMES.put(EVENT_ASSERTION_FIRED, "Assertion fired");
        NAMES.put(EVENT_STEP_RESPONSE, "Step response");
        NAMES.put(EVENT_STEP_RESPONSE_TIME, "Step response time");
        NAMES.put(EVENT_STEP_FAILED, "Step failed");
        NAMES.put(EVENT_LOG, "Log message");
        NAMES.put(EVENT_STEP_REQUEST, "Step request");
        NAMES.put(EVENT_ERROR, "Error");
        NAMES.put(EVENT_TEST_ENDED, "Test ended");
        NAMES.put(EVENT_STEP_ERROR, "Step error");
        NAMES.put(EVENT_WARNING, "Warning");
    }

    private static final Set<Integer> VERBOSE = new HashSet<Integer>(Arrays.asList(
            EVENT_PROPERTY_SET, EVENT_STEP_RESPONSE_TIME, EVENT_LOG, EVENT_STEP_REQUEST));

    /** Lets through all but the chatty events (property sets, timings, log lines, requests). */
    public static final Filter terseFilter = new Filter() {
        public boolean accept(TestEvent e) {
            return !VERBOSE.contains(e.getEventId());
        }
    };

    private final int eventId;
    private final String testName;
    private final String nodeName;
    private final String shortDesc;
    private final String longDesc;

    public TestEvent(int eventId, String testName, String nodeName, String shortDesc, String longDesc) {
        this.eventId = eventId;
        this.testName = testName;
        this.nodeName = nodeName;
        this.shortDesc = shortDesc;
        this.longDesc = longDesc;
    }

    public static String getNameFromID(int id) {
        String name = NAMES.get(id);
        return name != null ? name : "Event " + id;
    }

    public int getEventId() {
        return eventId;
    }

    public String getTestName() {
        return testName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public String toString() {
        return getNameFromID(eventId) + ": " + shortDesc + " - " + longDesc;
    }
}
