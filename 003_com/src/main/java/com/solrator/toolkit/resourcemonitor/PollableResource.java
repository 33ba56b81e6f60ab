package com.solrator.toolkit.resourcemonitor;

/** Something whose state a Resource polls, for example the connection to the CA. */
public interface PollableResource {

    /** Checks the state once; returns the event that describes it, or null. */
    ResourceEvent checkStatus(Resource source);
}
