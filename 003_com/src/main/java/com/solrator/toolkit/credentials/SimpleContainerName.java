/*
 * Holds a container name that matches another only when both are SimpleContainerName instances
 * whose strings are exactly equal.
 */
package com.solrator.toolkit.credentials;

/**
 * A container name compared as a plain string.
 */
final class SimpleContainerName extends CapiContainerName
{
    private String name;

    SimpleContainerName(String name) {
        this.name = name;
    }

    boolean matches(CapiContainerName other) {
        if (other instanceof SimpleContainerName) {
            return name.equals(((SimpleContainerName) other).name);
        }
        return false;
    }
}
