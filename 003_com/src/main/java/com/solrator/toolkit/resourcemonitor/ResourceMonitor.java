package com.solrator.toolkit.resourcemonitor;

import java.util.ArrayList;
import java.util.List;

/** Watches resources and hands their events to one handler. */
public class ResourceMonitor {

    private final List resources = new ArrayList();
    private ResourceEventHandler eventHandler;

    public synchronized void addResource(Resource resource) {
        resources.add(resource);
        // Does not start the resource; polling begins only with its start.
        resource.setMonitor(this);
    }

    public synchronized void setEventHandler(ResourceEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /** Stops polling all resources. */
    public synchronized void stop() {
        for (int i = 0; i < resources.size(); i++)
            ((Resource) resources.get(i)).stop();
    }

    void fire(ResourceEvent event) {
        ResourceEventHandler handler;
        synchronized (this) {
            // Read under the lock and called outside it, so a slow handler does not hold up
            // addResource, setEventHandler or stop.
            handler = eventHandler;
        }
        if (handler != null)
            handler.handleEvent(event);
    }
}
