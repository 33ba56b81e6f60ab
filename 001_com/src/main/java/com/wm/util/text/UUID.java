package com.wm.util.text;

/**
 * Unique IDs; the generator is eng.util.UUID.
 */
public class UUID extends eng.util.UUID {
}
