// Stand-in for the test tool's host type com.obvelor.lisa.gui.ViewResultMasterPanel: shows the last response of a step in its editor.
package com.obvelor.lisa.gui;

import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ViewResultMasterPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextArea response = new JTextArea();
    private boolean reloadHTMLResultsPane;

    /**
     * @param editable whether the response text may be edited
     * @param wrap whether long lines wrap
     */
    public ViewResultMasterPanel(boolean editable, boolean wrap) {
        super(new BorderLayout());
        response.setEditable(editable);
        response.setLineWrap(wrap);
        add(new JScrollPane(response), BorderLayout.CENTER);
    }

    /** Shows the step's last response: the one the test run kept for it, else the step's own. */
    public void setNodeInfo(TestCaseInfo tc, TestNodeInfo ni) {
        String text = tc == null ? null : tc.getTestExec().getNodeResponse(ni.getName());
        if (text == null) {
            text = ni.getRet();
        }
        response.setText(text == null ? "" : text);
        response.setCaretPosition(0);
    }

    /** Whether the response view is built anew on the next display. */
    public void setReloadHTMLResultsPane(boolean reload) {
        reloadHTMLResultsPane = reload;
    }

    public boolean isReloadHTMLResultsPane() {
        return reloadHTMLResultsPane;
    }
}
