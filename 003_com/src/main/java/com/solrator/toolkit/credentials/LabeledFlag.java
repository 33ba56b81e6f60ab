/*
 * Holds a text label paired with an int of flags, both fixed at construction.
 */
package com.solrator.toolkit.credentials;

class LabeledFlag {
    private String label;
    private int flags;

    LabeledFlag(String label, int flags) {
	super();
	this.label = label;
	this.flags = flags;
    }

    String getLabel() { return this.label; }

    int getFlags() { return this.flags; }

}
