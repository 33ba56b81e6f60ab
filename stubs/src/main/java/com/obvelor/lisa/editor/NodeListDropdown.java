// Stand-in for the test tool's host type com.obvelor.lisa.editor.NodeListDropdown: a choice of one step of the test case by name.
package com.obvelor.lisa.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class NodeListDropdown extends JComboBox<String> {

    private static final long serialVersionUID = 1L;

    private final List<TestNodeInfo> nodes = new ArrayList<TestNodeInfo>();
    private boolean allowEmpty;
    private boolean allowProperty;

    /**
     * @param allowEmpty whether no step at all may be chosen
     * @param allowProperty whether a {{property}} naming the step may be typed in
     */
    public NodeListDropdown(boolean allowEmpty, boolean allowProperty) {
        setAllowEmpty(allowEmpty);
        setAllowProperty(allowProperty);
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setAllowProperty(boolean allowProperty) {
        this.allowProperty = allowProperty;
        setEditable(allowProperty);
    }

    /** Offers the steps of the list (and an empty choice when allowed). */
    public void setList(List<TestNodeInfo> list) {
        nodes.clear();
        nodes.addAll(list);
        removeAllItems();
        if (allowEmpty) {
            addItem("");
        }
        for (TestNodeInfo ni : list) {
            addItem(ni.getName());
        }
    }

    public void setCurrentNodeName(String name) {
        setSelectedItem(name);
    }

    public String getCurrentNodeName() {
        Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
        return item == null ? null : item.toString();
    }

    /** The chosen step, or a step named by the {{property}} typed in when allowed; null when none is chosen. */
    public TestNodeInfo getCurrentNode() {
        String name = getCurrentNodeName();
        for (TestNodeInfo ni : nodes) {
            if (ni.getName() != null && ni.getName().equals(name)) {
                return ni;
            }
        }
        if (allowProperty && name != null && name.matches("\\{\\{.+}}")) {
            TestNodeInfo typed = new TestNodeInfo();
            typed.setName(name);
            return typed;
        }
        return null;
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    public boolean isAllowProperty() {
        return allowProperty;
    }
}
