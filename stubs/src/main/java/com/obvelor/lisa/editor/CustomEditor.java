// Stand-in for the test tool's host type com.obvelor.lisa.editor.CustomEditor: the panel a plug-in offers to edit its step.
package com.obvelor.lisa.editor;

import javax.swing.JPanel;

public abstract class CustomEditor extends JPanel {

    private static final long serialVersionUID = 1L;

    private TestNodeInfo controller;

    /** The model of the step being edited; the host sets it before display(). */
    public TestNodeInfo getController() {
        return controller;
    }

    public void setController(TestNodeInfo controller) {
        this.controller = controller;
    }

    /** Shows the step's settings. */
    public abstract void display();

    /** Writes the settings back into the step. */
    public abstract void save();

    /** Null when the settings may be saved, else what is wrong. */
    public abstract String isEditorValid();
}
