package com.solrator.toolkit.resourcemonitor;

/** Told of the events of the resources a ResourceMonitor watches. */
public interface ResourceEventHandler {

    /**
     * Called on the polling thread of the resource, outside the monitor's lock.
     */
    void handleEvent(ResourceEvent event);
}
