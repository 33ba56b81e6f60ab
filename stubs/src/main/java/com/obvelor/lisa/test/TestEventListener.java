// Stand-in for the test tool's host type com.obvelor.lisa.test.TestEventListener: receives the events a test raises.
package com.obvelor.lisa.test;

public interface TestEventListener {

    void testEvent(TestEvent e) throws Exception;
}
