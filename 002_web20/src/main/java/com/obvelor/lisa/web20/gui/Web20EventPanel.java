/*
 * Shows the logical event of an EventBucket in a titled, form-style panel whose controls are all
 * disabled except a button that opens the web recorder. The form is built once by the constructor.
 * display copies the event's type, window id, frame path, path, think time and, for DOM events,
 * URL and value into the controls. save passes the same logical event to uiToEvt.
 */
package com.obvelor.lisa.web20.gui;

import com.obvelor.lisa.editor.TestCaseEditor;
import com.obvelor.lisa.web20.driver.Web20Driver;
import com.obvelor.lisa.web20.types.EventBucket;
import com.obvelor.lisa.web20.types.IAppletEvent;
import com.obvelor.lisa.web20.types.IDOMEvent;
import com.obvelor.lisa.web20.types.INativeEvent;
import com.obvelor.lisa.web20.types.IWebEvent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Web20EventPanel extends JPanel {

	private JButton m_edit;
	private JComboBox m_eventType;
	private JComboBox m_browserId;
	private JComboBox m_frameId;
	private JTextField m_url;
	private JTextField m_eventPath;
	private JTextField m_value;
	private JTextField m_think;
	
	public Web20EventPanel() {
		super();
		setup();
	}
	
	private void setup() {
		JPanel eventsPanel = new JPanel( new GridBagLayout() );
		eventsPanel.setBorder( BorderFactory.createTitledBorder( "Logical Event" ) );
		
		m_edit = new JButton( "Edit Events Via Recorder" );
		// Opens the recorder only while a TestCaseEditor is showing; with none showing, a click
		// does nothing.
		m_edit.addActionListener( new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				TestCaseEditor tce = TestCaseEditor.getShowingInstance();
				if( tce != null ) Web20Driver.showRecorder( tce );
			}});
		
		m_eventType = new JComboBox();
		m_eventType.setEnabled( false );
		m_eventType.addItem( "alert" );
		m_eventType.addItem( "assert" );
		m_eventType.addItem( "confirm" );
		m_eventType.addItem( "change" );
		m_eventType.addItem( "click" );
		m_eventType.addItem( "close" );
		m_eventType.addItem( "dblclick" );
		m_eventType.addItem( "docload" );
		m_eventType.addItem( "focusin" );
		m_eventType.addItem( "keypress" );
		m_eventType.addItem( "mousedown" );
		m_eventType.addItem( "mouseup" );
		m_eventType.addItem( "navigate" );
		
		m_browserId = new JComboBox();
		m_browserId.setEditable( false );
		m_browserId.setEnabled( false );
		// Window ids are offered as the strings "0" to "4", matching the string form that evtToUI
		// builds from the browser id.
		for( int i=0;i<5;i++ ) m_browserId.addItem( ""+i );

		m_frameId = new JComboBox();
		// Editable, unlike the window combo, so setSelectedItem can show a frame path that is not
		// among the five listed entries.
		m_frameId.setEditable( true );
		m_frameId.setEnabled( false );
		for( int i=0;i<5;i++ ) m_frameId.addItem( ""+i );
		
		m_url = new JTextField();
		m_url.setEnabled( false );
		m_eventPath = new JTextField();
		m_eventPath.setEnabled( false );
		m_value = new JTextField(); 
		m_value.setEnabled( false );
		m_think = new JTextField();
		m_think.setEnabled( false );
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 5,5,5,5 );
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.gridx = 0;
		// Both columns reset gridy to 1 and increment before each add, so labels and controls
		// share rows 2 to 9 and stay aligned. Adding a row to one column needs the same row added
		// to the other.
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridy++;
		eventsPanel.add( new JLabel( "Launch Web Recorder" ), gbc );
		gbc.gridy++;
		eventsPanel.add( new JLabel( "Event Type" ), gbc );
		gbc.gridy++;
		eventsPanel.add( new JLabel( "Window ID" ), gbc );
		gbc.gridy++;
		eventsPanel.add( new JLabel( "Frame ID" ), gbc );
		gbc.gridy++;
		eventsPanel.add( new JLabel( "URL" ), gbc );
		gbc.gridy++;
		eventsPanel.add( new JLabel( "XPath" ), gbc );
		gbc.gridy++;
		eventsPanel.add( new JLabel( "Value" ), gbc );
		gbc.gridy++;
		eventsPanel.add( new JLabel( "Think Time" ), gbc );
		gbc.gridx = 1;
		gbc.gridy = 1;
		// A gridwidth of REMAINDER makes each field the last cell in its row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridy++;
		eventsPanel.add( m_edit, gbc );
		gbc.gridy++;
		eventsPanel.add( m_eventType, gbc );
		gbc.gridy++;
		eventsPanel.add( m_browserId, gbc );
		gbc.gridy++;
		eventsPanel.add( m_frameId, gbc );
		gbc.gridy++;
		eventsPanel.add( m_url, gbc );
		gbc.gridy++;
		eventsPanel.add( m_eventPath, gbc );
		gbc.gridy++;
		eventsPanel.add( m_value, gbc );
		gbc.gridy++;
		eventsPanel.add( m_think, gbc );
		
		// Fixes the inner panel at 400 by 400 pixels regardless of content.
		eventsPanel.setPreferredSize( new Dimension( 400, 400 ) );
		add( eventsPanel );
	}

	/**
	 * The bucket and its logical event must be non-null, since both are dereferenced without a
	 * check.
	 */
	public void display( EventBucket bucket ) {
		evtToUI( bucket.getLogicalEvent() );
	}

	public void save( EventBucket bucket ) {
		uiToEvt( bucket.getLogicalEvent() );
	}
	
	private void evtToUI( IWebEvent evt ) {
		m_eventType.setSelectedItem( evt.getType() );
		// With a browser id of, say, 7, "7" is not in the non-editable list, so the current
		// selection stays as it was.
		m_browserId.setSelectedItem( ""+evt.getBrowserId() );
		m_frameId.setSelectedItem( evt.getFramePath() );
		m_eventPath.setText( evt.getPath() );
		// Think time is shown as its string form; for example, 500 becomes "500".
		m_think.setText( ""+evt.getThink() );
		// URL and Value are filled only for DOM events. For other event kinds those two fields
		// keep whatever an earlier display call put there.
		if( evt instanceof IDOMEvent ) {
			IDOMEvent devt = (IDOMEvent)evt;
			m_url.setText( devt.getUrl() );
			m_value.setText( devt.getValue() );
		} else if( evt instanceof IAppletEvent ) {
			IAppletEvent aevt = (IAppletEvent)evt;
		} else if( evt instanceof INativeEvent ) {
			INativeEvent nevt = (INativeEvent)evt;
		}
	}
	
	// The fields are read-only, so the event is left unchanged.
	private void uiToEvt( IWebEvent evt ) {
	}
}
