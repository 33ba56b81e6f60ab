/*
 * Swing editor for a Web 2.0 step with two tabs along the bottom. Tab 0 shows the wrapped node's
 * event bucket in a Web20EventPanel, and tab 1 shows step results in a ViewResultMasterPanel. Each
 * tab switch calls display, which reads the step from the controller. A Web20NodeController
 * holding a web node must therefore be set before a tab is shown.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.editor.CustomEditor;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.ViewResultMasterPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.web20.gui.Web20EventPanel;
import com.obvelor.lisa.web20.types.EventBucket;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Web20NodeEditor extends CustomEditor implements ActionListener {

	private JTabbedPane m_tabs;
	private Web20EventPanel m_evtPanel;

    private ViewResultMasterPanel m_masterPanel;

    private boolean m_reloadHTMLResultsPane = false;

	public Web20NodeEditor() {
		setup();
	}

	public String isEditorValid() {
		return null;
	}

	/**
	 * Refreshes only the selected tab. When the reload flag is set, the result tab is removed and
	 * re-added, told to reload its HTML pane and selected again. The flag is then cleared so the
	 * rebuild happens only once.
	 */
	public void display() {
		TestNodeInfo ni = getController().getTestNode();
		TestCaseInfo tc = ni.getTestCaseInfo();
		if (m_tabs.getSelectedIndex() == 0) {
			m_evtPanel.display(getEventBucket());
		} else if (m_tabs.getSelectedIndex() == 1) {
			m_masterPanel.setNodeInfo(tc, ni);
			if (m_reloadHTMLResultsPane ) {
				m_tabs.remove(m_masterPanel );
				m_tabs.add(Strings.get("editor.urltransed.response"), m_masterPanel);
                m_masterPanel.setReloadHTMLResultsPane(m_reloadHTMLResultsPane);
                m_tabs.setSelectedIndex(1);
                m_reloadHTMLResultsPane = false;
			}
		}

	}

	public void save() {
	}

	public void actionPerformed(ActionEvent e) {

	}

	private void setup() {
		m_evtPanel = new Web20EventPanel();

        m_masterPanel = new ViewResultMasterPanel(false, true);

        m_tabs = new JTabbedPane(SwingConstants.BOTTOM);
		m_tabs.add("Web Event Info", m_evtPanel);
		m_tabs.add(Strings.get("editor.urltransed.response"), m_masterPanel);
		// Added after both tabs exist, so that inserting them, which changes the selection, does
		// not call display during construction.
		m_tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				display();
			}
		});

		removeAll();
		setLayout(new BorderLayout());
		add(m_tabs, BorderLayout.CENTER);

	}

	/**
	 * Assumes the controller is a Web20NodeController with a non-null web node; otherwise the cast
	 * or the call fails.
	 */
	private EventBucket getEventBucket() {
		Web20NodeController controller = (Web20NodeController)getController();
		return controller.getWebNode().getEventBucket();
	}

}
