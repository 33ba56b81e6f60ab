package com.solrator.toolkit.resourcemonitor;

/** The outcome of one poll of a resource: a message and a level (0 = normal, higher = worse). */
public class ResourceEvent {

    private final String message;
    private final int level;
    private final Resource source;

    public ResourceEvent(String message, int level, Resource source) {
        this.message = message;
        this.level = level;
        this.source = source;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    public Resource getSource() {
        return source;
    }

    public String toString() {
        // For example, level 2 and message "down" give "[2] down".
        return "[" + level + "] " + message;
    }
}
