// Stand-in for the test tool's host type com.obvelor.lisa.editor.TestCaseEditor: the editor panel of one test case.
package com.obvelor.lisa.editor;

import javax.swing.JPanel;

public class TestCaseEditor extends JPanel {

    private static final long serialVersionUID = 1L;

    private static TestCaseEditor showing;

    private final TestCaseInfo testCaseInfo;

    public TestCaseEditor(TestCaseInfo testCaseInfo) {
        this.testCaseInfo = testCaseInfo;
    }

    /** The editor in front, or null when none is open. */
    public static synchronized TestCaseEditor getShowingInstance() {
        return showing;
    }

    /** Brings this editor to the front. */
    public void showEditor() {
        synchronized (TestCaseEditor.class) {
            showing = this;
        }
        setVisible(true);
    }

    public TestCaseInfo getTestCaseInfo() {
        return testCaseInfo;
    }

    /** Called after the web recorder wrote its steps into the model: redraws the steps. */
    public void postWeb20Recorder() {
        firePropertyChange("nodes", null, testCaseInfo.getNodes());
        revalidate();
        repaint();
    }
}
