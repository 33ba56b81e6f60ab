package com.wm.util.coder;

/**
 * An object whose fields can be read by name.
 */
public interface Codable {

    /** @return the value of the named field, or null. */
    Object getValue(String name);
}
