// Stand-in for the test tool's host type com.obvelor.lisa.test.TestEventMgr: hands a test's events to its listeners.
package com.obvelor.lisa.test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestEventMgr {

    private static final Log log = LogFactory.getLog(TestEventMgr.class);

    private static final class Registration {
        final TestEventListener listener;
        final TestEvent.Filter filter;

        Registration(TestEventListener listener, TestEvent.Filter filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    public void addListener(TestEventListener listener, TestEvent.Filter filter) {
        registrations.add(new Registration(listener, filter));
    }

    public void removeListener(TestEventListener listener) {
        for (Registration r : registrations) {
            if (r.listener == listener) {
                registrations.remove(r);
            }
        }
    }

    /** A listener that throws is logged; the others still hear the event. */
    public void fire(TestEvent e) {
        for (Registration r : registrations) {
            if (r.filter == null || r.filter.accept(e)) {
                try {
                    r.listener.testEvent(e);
                } catch (Exception ex) {
                    log.warn("Test event listener failed on " + e, ex);
                }
            }
        }
    }
}
