// Stand-in for the test tool's host type com.obvelor.lisa.editor.FilterController: the editor's model of one filter on a step.
package com.obvelor.lisa.editor;

import com.obvelor.util.ParameterList;

import java.util.ArrayList;
import java.util.Collection;

public class FilterController {

    /** Filter types offered first for Web 2.0 steps. */
    public static final Collection<String> web20Favorites = new ArrayList<String>();

    private final String type;
    private final ParameterList parameters;

    /**
     * @param type the filter's class name
     */
    public FilterController(String type, ParameterList parameters) {
        this.type = type;
        this.parameters = parameters;
    }

    public String getType() {
        return type;
    }

    public ParameterList getParameters() {
        return parameters;
    }
}
