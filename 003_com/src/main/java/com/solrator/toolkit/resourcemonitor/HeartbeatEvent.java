package com.solrator.toolkit.resourcemonitor;

/** The answer of a service to a heartbeat poll. */
public class HeartbeatEvent extends ResourceEvent {

    public HeartbeatEvent(String message, int level, Resource source) {
        // Filtered by the event trigger like any other event.
        super(message, level, source);
    }
}
