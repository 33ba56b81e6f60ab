package com.wm.util.coder;

/**
 * An object written and read back as a single string (its toString, and a create(String) of its
 * class).
 */
public interface StringCodable {
}
