// Stand-in for the test tool's host type com.obvelor.util.Parameter: one named, typed parameter of a step, filter or assertion.
package com.obvelor.util;

import java.io.Serializable;

public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String key;
    private String value;
    private final Class<?> type;
    private final String[] choices;

    /** A plain string parameter labelled by its key. */
    public Parameter(String key, String value) {
        this(key, key, value, String.class);
    }

    public Parameter(String name, String key, String value, Class<?> type) {
        this.name = name;
        this.key = key;
        this.value = value;
        this.type = type;
        this.choices = null;
    }

    /** A parameter whose value is one of the given choices. */
    public Parameter(String name, String key, String value, String[] choices) {
        this.name = name;
        this.key = key;
        this.value = value;
        this.type = String.class;
        this.choices = choices;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Class<?> getType() {
        return type;
    }

    public String[] getChoices() {
        return choices;
    }

    public String toString() {
        return key + "=" + value;
    }
}
