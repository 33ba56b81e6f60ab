/*
 * Shows a modal terminal dialog over an XtermEngine shell and can record the session as an
 * interactive SSH test step. loadEngine binds and connects the engine, and startEngine clears the
 * screen and buffers and starts the reader thread. From then on the engine calls appendScreen and
 * backspace, while keyTyped sends each key to the shell. In recording mode each Enter stores the
 * typed command with the output seen before it as a table row. Add turns those pairs into an
 * SSHStep in the test case, and every close path logs the session out.
 */
package com.obvelor.lisa.ext.trilead.xterm;

import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.ext.trilead.SSHStep;
import com.obvelor.lisa.ext.trilead.SSHStepController;
import com.obvelor.lisa.gui.ListTable;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.util.swing.GridPanel;
import com.trilead.ssh2.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XtermUI 
	extends JDialog
	implements ActionListener, WindowListener, KeyListener
{
	
	private static final long serialVersionUID = -4806255641635018753L;
	
	protected static Log log = LogFactory.getLog(XtermUI.class);

	/**
	 * XtermEngine also uses these as the PTY size, so the screen and the remote shell agree on 80
	 * columns and 24 rows.
	 */
	public static final int DEF_HEIGHT = 24;
	public static final int DEF_WIDTH = 80;
	
	public static final String REC_START = "Start Recording";
	public static final String REC_STOP =  "Stop Recording";

	/**
	 * While true, shell output is not added to lastExpect. In recording mode keyTyped sets it on
	 * the first key of a command and clears it on Enter, and setTerminalStatus also clears it.
	 */
	private boolean isExpectFinished;
	
	// Recorder
    private int iTerminalStatus;
	/**
	 * recCmdList and recExpectList are parallel: entry i of each holds the typed command and the
	 * output that came before it, added together on Enter.
	 */
	private List<StringBuffer> recCmdList;
	private StringBuffer lastCmd;

	private List<StringBuffer> recExpectList;
	private StringBuffer lastExpect;
	
	private XtermEngine engine;

    private JTabbedPane tabbedPane;
    private JTextArea screen;
    private JButton recB;
    private JButton closeB;
    private JButton addB;
	private JLabel lblExpectCount;
	private ListTable expectTbl;
	private ListTable.ListTableModel expectTM;

	private TestCaseInfo tci;
    
    public XtermUI(JFrame owner){
        super(owner, "LISA Terminal", true);
        // Closing by the window frame goes through windowClosing, so that path also logs the
        // session out before hiding.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    	addWindowListener(this);
    	//--- The text area component ---//
        screen = new JTextArea(DEF_HEIGHT, DEF_WIDTH);
        screen.setFont(new Font("Courier New", Font.PLAIN, 16));
        screen.setBackground(Color.BLACK);
        screen.setForeground(Color.WHITE);
        screen.setCaretColor(Color.WHITE);
        screen.setEditable(false);
        // The area is read-only, so it shows only what the shell sends back while keyTyped
        // forwards each key.
        screen.addKeyListener(this);
        JScrollPane scrollPane = new JScrollPane(screen, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
        //--- The expect table ---//
		List<String> cols = new ArrayList<String>();
		cols.add("Trans #");
		cols.add("Expect Match Regexp");
		cols.add("Command");
		expectTbl = new ListTable(cols, null);
		expectTM = expectTbl.getTableModel();
		GridPanel gpExpect = new GridPanel(2);
		lblExpectCount = new JLabel("0");
		gpExpect.add("Commands Recorded: ", lblExpectCount);
		gpExpect.add(expectTbl);
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("LISA Terminal", scrollPane);
		tabbedPane.addTab("Recorded Elements", gpExpect.getPanel());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		//--- Record/close button Panel ---//
        recB = new JButton(REC_START);
        recB.addActionListener(this);
        addB = new JButton("Add to Test Case and Close");
        addB.addActionListener(this);
        addB.setEnabled(false);
        closeB = new JButton("Cancel and Close");
        closeB.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(recB);
        buttonPanel.add(addB);
        buttonPanel.add(closeB);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        setResizable(false);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * The engine must have this UI and a connected session before startEngine starts its reader
     * thread, which reads the streams connect opens and writes to this dialog.
     */
    public void loadEngine(String tsHostname, String tsUsername, String tsAuth, Session sess) throws IOException{
    	XtermEngine engine = XtermEngine.getEngine(tsHostname, tsUsername, tsAuth);
    	engine.setUI(this);
    	engine.connect(sess);
    	this.engine = engine;
    }
    
    public void startEngine(int iTerminalStatus, TestCaseInfo tci){
    	setTerminalStatus(iTerminalStatus);
    	// The recording buffers are made fresh in every mode: appendScreen collects output in any
    	// mode, and the Record button may switch a playback terminal to recording.
    		this.tci = tci;
    		recCmdList = new ArrayList<StringBuffer>();
    		lastCmd = new StringBuffer("");
    		recExpectList = new ArrayList<StringBuffer>();
    		lastExpect = new StringBuffer("");
        screen.setText("");
   	    // An engine from XtermEngine's map may still be running from an earlier dialog, so it is
   	    // started only when its thread is not alive.
   	    if(!engine.isAlive())	engine.start();
    }
    
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
        if(source.equals(recB)) {
        	// The button label, not iTerminalStatus, picks the branch; setTerminalStatus keeps the
        	// two in step.
        	if (recB.getText().equals(REC_START)){
        		setTerminalStatus(XtermEngine.STATUS_RECORDING);
        		tabbedPane.setSelectedIndex(0);
        		addB.setEnabled(false);
        	}else{
        		setTerminalStatus(XtermEngine.STATUS_TERMINAL);
        		tabbedPane.setSelectedIndex(1);
        		addB.setEnabled(true);
        	}
        } else if(source.equals(addB)){
        	SSHStep sshNode = new SSHStep();
        	sshNode.setName("New SSH Step");
        	// The recorded session becomes the step's interactive shell: each expect pattern, cut as in
        	// keyTyped, and each command, one a line in the order recorded.
        	StringBuffer intExpect = new StringBuffer();
        	StringBuffer intCommand = new StringBuffer();
        	for(int i=0; i<recCmdList.size(); i++){
        		StringBuffer sbExpect = recExpectList.get(i);
        		String sep = (i == 0) ? "" : "\n";
        		// Commands "ls" and "pwd", recorded after outputs "$ " and "ls\r\na.txt\r\n$ ",
        		// give intExpect ".*$\n.*$" and intCommand "ls\npwd".
        		intExpect.append(sep + ".*" + sbExpect.substring(sbExpect.lastIndexOf("\n") + 1).trim());
        		intCommand.append(sep + recCmdList.get(i));
        	}
        	sshNode.setMode(SSHStep.INTERACTIVE_MODE);
        	sshNode.setIntExpect(intExpect.toString());
        	sshNode.setIntCommand(intCommand.toString());
        	SSHStepController sshController = new SSHStepController();
        	try{
        		// If this block throws TestDefException, only its trace is printed, and the dialog
        		// still logs out and closes.
        		sshController.migrate(sshNode, tci);
        		tci.addNode(sshController,-1);
        		sshController.setIsNewTMCreated(true);
        	}catch(TestDefException e1){
        		e1.printStackTrace();
        	}
        	
        	engine.logout();
        	setVisible(false);
        } else if(source.equals(closeB)) {
        	engine.logout();
        	setVisible(false);
        } 
	}

	public void appendScreen(String text){
		screen.append(text);
		// Moving the caret to the document end keeps the newest output scrolled into view.
		screen.setCaretPosition(screen.getDocument().getLength());
		// Output is collected as expected text only between Enter and the next typed key;
		// startEngine makes lastExpect in every mode.
		if(!isExpectFinished){
			lastExpect.append(text);
		}
	}
	
	public void backspace(){
		// Deletes just the last char of the screen, so "ls -" becomes "ls ", and puts the caret
		// back at the end.
		int end = screen.getDocument().getLength();
		screen.replaceRange(null, end-1, end);
		screen.setCaretPosition(screen.getDocument().getLength());

		// The shell echoes backspace, so the recorded command is trimmed in step; an empty lastCmd
		// (recording started while part of a command was typed) has nothing to trim.
		if(iTerminalStatus == XtermEngine.STATUS_RECORDING && lastCmd.length() > 0){
			end = lastCmd.length();
			lastCmd.deleteCharAt(end-1);
		}
	}

	public void setTerminalStatus(int iTerminalStatus){
		this.iTerminalStatus = iTerminalStatus;
		// Each mode change starts collecting output into lastExpect again, so the prompt shown
		// before the first recorded command is captured.
		isExpectFinished = false;

		if(iTerminalStatus == XtermEngine.STATUS_RECORDING){
	   		recB.setText(REC_STOP);
    	}else{
    		recB.setText(REC_START);
    	}
		
		// engine is null before loadEngine, so a status set then reaches only the button label.
		if(engine != null) engine.setEngineStatus(iTerminalStatus);
	}
	
	
	@Override
	public void windowActivated(WindowEvent e) {

	}

	@Override
	public void windowClosed(WindowEvent e) {
		
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// In recording mode each command and the last line of its expected output are only written
		// to the debug log; nothing is added to the test case.
		if(iTerminalStatus == XtermEngine.STATUS_RECORDING){
			for(int i=0; i<recCmdList.size(); i++){
				StringBuffer sbCmd = recCmdList.get(i);
				StringBuffer sbExpect = recExpectList.get(i);
				String cmd = sbCmd.toString();
				String expect = sbExpect.substring(sbExpect.lastIndexOf("\n") + 1);
				log.debug("Expect: " + expect + " // Command: " + cmd);
			}
		}
		engine.logout();
		setVisible(false);
		
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		
	}

	@Override
	public void windowIconified(WindowEvent e) {
		
		
	}

	@Override
	public void windowOpened(WindowEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char key = e.getKeyChar();
		// Every typed char, Enter included, goes to the shell in every mode; recording below only
		// mirrors it.
		engine.write(key);
		e.consume();
		
		if(iTerminalStatus == XtermEngine.STATUS_RECORDING){
			if(key == '\n'){
				// The buffers stored here are replaced below rather than cleared, because the
				// lists keep these same StringBuffer objects.
				recCmdList.add(lastCmd);
				recExpectList.add(lastExpect);
				// Keeps only the text after the last newline of the output seen since the previous
				// Enter, so the expect pattern is the current prompt line; output without a newline
				// (a bare first prompt) is taken whole.
				String expect = lastExpect.substring(lastExpect.lastIndexOf("\n") + 1).trim();

				// Row numbers count from 1, so the third Enter adds row "3".
				lblExpectCount.setText(recCmdList.size() + "");
				int txCount = recCmdList.size();
				List<String> row = new ArrayList<String>(3);
				row.add(txCount + "");
				row.add(".*" + expect);
				row.add(lastCmd.toString());
				expectTM.addRow(row);
				lastCmd = new StringBuffer("");
				lastExpect = new StringBuffer("");
				isExpectFinished = false;
			}else{
				lastCmd.append(key);
				// Typing ends output collection, so the shell's echo of the command is not mixed
				// into the next expected text.
				isExpectFinished = true;
			}
		}
		
	}
	
}
