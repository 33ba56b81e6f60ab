/*
 * Swing editor for an SSH test step. It lays out connection fields and command fields side by side
 * above a results panel. display loads those fields from the SSHStep held on the controlling node,
 * and save writes them back. The components are built lazily, on the first display call. The four
 * buttons all go through testButton, which does the following in order: resolves the field values
 * against the test's state, validates them, runs the SSH work inside a processing dialog, and then
 * shows any collected message. makeConnection stores the opened Connection in the conn field,
 * which the rest of that callback then uses.
 */
package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.editor.CustomEditor;
import com.obvelor.lisa.editor.NodeListDropdown;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.ext.trilead.xterm.XtermEngine;
import com.obvelor.lisa.ext.trilead.xterm.XtermUI;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.gui.LisaPrefs;
import com.obvelor.lisa.gui.ViewResultMasterPanel;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.StrUtil;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.GridPanel;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.panels.ProcessingCallback;
import com.obvelor.util.swing.panels.ProcessingDialogCancelledException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSHStepEditor extends CustomEditor {
  private static final long serialVersionUID = -580321237042596823L;

  protected static Log log = LogFactory.getLog(SSHStepEditor.class);

  /**
   * Execution modes handed to testButton by the four buttons and compared there with ==. Their
   * values must stay distinct, or one button would take another's branch.
   */
  public static int EXEC_TEST_CONN_ONLY = 1;
  public static int EXEC_SSH_CMD = 2;
  public static int EXEC_LAUNCH_TERM = 3;
  public static int EXEC_TERM_CMD = 4;
  
  private JPanel editor;
  private ViewResultMasterPanel results;
  
  private PrefillCombo usernameCB;
  private JPasswordField passwordCB;
  private PrefillCombo hostCB;
  private JComboBox authCB;
  private PrefillCombo privateKeyCB;
  private JPasswordField privateKeyPassCB;
  private JComboBox modeCB;
  private PrefillCombo nonIntCommandCB;
  private PrefillCombo intCommandCB;
  private PrefillCombo intExpectCB;
  private NodeListDropdown onError;
  private JButton execB;
  private JButton launchTermB;
  private JButton execTermB;
  private XtermUI lisaTerminal;
  
  /**
   * Replaced on every makeConnection call and read by the rest of the same testButton callback, so
   * it only holds the connection from the latest test.
   */
  private Connection conn;
  
  /**
   * Runs once, from display, when usernameCB is still null. The form goes at the top and the
   * results panel fills the remaining space.
   */
  private void setup() {
    setupEditor();
    setupResponseEditor();
    setLayout(new BorderLayout());
    add(editor, BorderLayout.NORTH);
    add(results, BorderLayout.CENTER);
  }
  
  private void setupEditor() {
    usernameCB = new PrefillCombo(this.getClass().getName() + ".user", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    passwordCB = new JPasswordField();
    hostCB = new PrefillCombo(this.getClass().getName() + ".host", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    privateKeyCB = new PrefillCombo(this.getClass().getName() + ".private", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    // The key file and passphrase start disabled; the authCB listener turns them on only while
    // public-key authentication is selected.
    privateKeyCB.setEnabled(false);
    privateKeyPassCB = new JPasswordField();
    privateKeyPassCB.setEnabled(false);
    
    authCB = new JComboBox(TrileadConnectionFactory.AUTH_TYPES);
    authCB.setEditable(false);
    // JComboBox fires this on every setSelectedItem call, so the auth value loaded in display also
    // sets the key fields' enabled state.
    authCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (authCB.getSelectedItem().equals(TrileadConnectionFactory.AUTH_PUBLIC_KEY)) {
          privateKeyCB.setEnabled(true);
          privateKeyPassCB.setEnabled(true);
        } else {
          privateKeyCB.setEnabled(false);
          privateKeyPassCB.setEnabled(false);
        }
      }
    });
    
    modeCB = new JComboBox(SSHStep.MODE_ARR);
    modeCB.setEditable(false);
    modeCB.setEnabled(false);
    // The listener uses fields that are only assigned further down in setupEditor. This works
    // because it runs only on later events, such as display selecting a mode. Any selection other
    // than "Interactive Login Shell" enables the non-interactive command and its button and
    // disables the terminal controls.
    modeCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (modeCB.getSelectedItem().equals("Interactive Login Shell")) {
          nonIntCommandCB.setEnabled(false);
          intCommandCB.setEnabled(true);
          intExpectCB.setEnabled(true);
          execB.setEnabled(false);
          launchTermB.setEnabled(true);
          execTermB.setEnabled(true);
        } else {
          nonIntCommandCB.setEnabled(true);
          intCommandCB.setEnabled(false);
          intExpectCB.setEnabled(false);
          execB.setEnabled(true);
          launchTermB.setEnabled(false);
          execTermB.setEnabled(false);
        }
      }
    });
    nonIntCommandCB = new PrefillCombo(this.getClass().getName() + ".command", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    
    intCommandCB = new PrefillCombo(this.getClass().getName() + ".intCommand", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    intCommandCB.setEnabled(false);
    intExpectCB = new PrefillCombo(this.getClass().getName() + ".expect", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    intExpectCB.setEnabled(false);
    
    // Empty is disallowed here, and isEditorValid refuses to run a test until a current node is
    // chosen.
    onError = new NodeListDropdown(false, true);
    onError.setAllowEmpty(false);
    onError.setAllowProperty(true);
    
    JButton testConnB = new JButton("Test Connection");
    testConnB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        testButton(EXEC_TEST_CONN_ONLY);
      }
    });
    JPanel testConnHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
    testConnHolder.add(testConnB);

    execB = new JButton("Test SSH Command");
    execB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        testButton(EXEC_SSH_CMD);
      }
    });
    JPanel testExecHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
    testExecHolder.add(execB);

    // One terminal window per editor, reused by both terminal buttons; each use loads a fresh
    // session into it.
    lisaTerminal = new XtermUI(LisaFrame.getMe());
    launchTermB = new JButton("Launch Terminal");
    launchTermB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        testButton(EXEC_LAUNCH_TERM);
      }
    });
    JPanel termButtonHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
    termButtonHolder.add(launchTermB);

    execTermB = new JButton("Test Terminal Command");
    
    execTermB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        testButton(EXEC_TERM_CMD);
      }
    });
    termButtonHolder.add(execTermB);

    // Connection Info
    GridPanel gpConnect = new GridPanel(8);
    gpConnect.add("Username: ", usernameCB.getComponent());
    gpConnect.add("Password: ", passwordCB);
    gpConnect.add("Host: ", hostCB.getComponent());
    gpConnect.add("Authentication Scheme", authCB);
    gpConnect.add("Private Key", privateKeyCB.getComponent());
    gpConnect.add("Private Key Passphrase", privateKeyPassCB);
    gpConnect.add("On Error: ", onError);
    gpConnect.add(testConnHolder);
    JPanel connectPanel = gpConnect.getPanel();
    connectPanel.setBorder(Borders.createGroupBox("Connection Information"));

    // Execution Info
    GridPanel gpData = new GridPanel(6);
    gpData.add("Shell Mode", modeCB);
    gpData.add("SSH Command: ", nonIntCommandCB.getComponent());
    gpData.add(testExecHolder);
    gpData.add("Interactive Expect:", intExpectCB.getComponent());
    gpData.add("Interactive Command:", intCommandCB.getComponent());
    gpData.add(termButtonHolder);

    JPanel dataPanel = gpData.getPanel();
    dataPanel.setBorder(Borders.createGroupBox("Command Information"));

    // Final
    editor = new JPanel(new GridLayout(1, 2));
    editor.setBorder(Borders.createGroupBox(null));
    editor.add(connectPanel);
    editor.add(dataPanel);
  }

  private void setupResponseEditor() {
    results = new ViewResultMasterPanel(false, true);
  }

  /**
   * Returns true only when the connection is created and testConnection accepts it. If creation
   * throws, the exception is logged and false is returned, and conn keeps its previous value. A
   * connection that is created but fails the test is still stored in conn, so the caller can clean
   * it up.
   */
  private boolean makeConnection(String tsHostname, String tsUsername, String tsPassword, String tsAuth, String tsPrivateKey, String tsPrivateKeyPass) {
    boolean bPassed = false;
    try {
      conn = TrileadConnectionFactory.getConnection(tsHostname, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
      bPassed = TrileadConnectionFactory.testConnection(conn);
    } catch (Exception e) {
      log.warn("Unable to make SSH connection to " + tsHostname, e);
    }
    return bPassed;
  }
  
  /**
   * Every field is passed through parseInState before validation, so state references in the text
   * are resolved against the current TestExec. The locals are final because the processing
   * callback captures them. isEditorValid checks the raw host text, not the resolved value.
   */
  private void testButton(final int execMode) {
    final TestNodeInfo ni = (TestNodeInfo)getController();
    final TestCaseInfo tci = ni.getTestCaseInfo();
    final TestExec ts = tci.getTestExec();
    final String tsHostname = ts.parseInState(hostCB.getText());
    final String tsUsername = ts.parseInState(usernameCB.getText());
    final String tsPassword = ts.parseInState(new String(passwordCB.getPassword()));
    final String tsCommand = ts.parseInState(nonIntCommandCB.getText());
    final String tsAuth = ts.parseInState(authCB.getSelectedItem().toString());
    final String tsPrivateKey = ts.parseInState(privateKeyCB.getText());
    final String tsPrivateKeyPass = ts.parseInState(new String(privateKeyPassCB.getPassword()));

    final String msg = isEditorValid();
    if (msg != null) {
      LisaGuiPanel.infoMsg(this, getName(), msg);
      return;
    }

    // Filled inside the callback and shown only after the processing dialog returns; it is final
    // so the anonymous class can append to it.
    final StringBuffer sb = new StringBuffer();
    try {
      LisaGuiPanel.doProcessingDialog(getName(), this, "Doing SSH", new ProcessingCallback() {
        public void doCallback(Object obj) throws Throwable {

          boolean bPassed = makeConnection(tsHostname, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
          // Only the connection test carries on after a failed connection, so it can report the
          // failure. Every other mode throws here, and the Throwable handler below shows that as
          // an error.
          if (!bPassed && execMode != EXEC_TEST_CONN_ONLY) {
            throw new Exception("Unable to connect to " + tsHostname + " as " + tsUsername + "; see the log for details.");
          }

          if (execMode == EXEC_SSH_CMD) {
            // execute the command
            Session sess = conn.openSession();

            SSHResult result = SSHStep.execSSHCommand(sess, tsCommand);
            String msg = result.getStdout();
            // Exit status cases: null appends "not completed" and keeps stdout as the response.
            // Zero keeps stdout and adds no message. A nonzero status, for example 1, swaps the
            // response to stderr and reports "Exit code = 1". Any non-null status is also stored
            // in state as ssh.last.exitstatus.
            if (result.getExitStatus() != null) {
              if (result.getExitStatus().intValue() != 0) {
                msg = result.getStderr();
                sb.append("SSH command completed. Exit code = " + result.getExitStatus());
              }
              ts.setStateValue("ssh.last.exitstatus", result.getExitStatus());
            } else {
              sb.append("SSH command not completed.  No exit code returned.");
            }
            // The node response set here is what save later writes through saveNodeResponse.
            ni.setRet(msg);
            sess.close();
            // The final flag passed to cleanupConnection is true only on the failed
            // connection-test path; the successful test and command paths pass false.
            TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, false);
          } else if (execMode == EXEC_TEST_CONN_ONLY) {
            if (bPassed) {
              sb.append("Connection Test Passed.");
              TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, false);
            } else {
              sb.append("Connection Test Failed.");
              TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, true);
            }
          } else if (execMode == EXEC_LAUNCH_TERM) {
            // Both terminal modes open a new session on conn and differ only in the engine status,
            // recording or playback. They append nothing, so no info dialog follows.
            lisaTerminal.loadEngine(tsHostname, tsUsername, tsAuth, conn.openSession());
            lisaTerminal.startEngine(XtermEngine.STATUS_RECORDING, tci);
            lisaTerminal.setVisible(true);
          } else if (execMode == EXEC_TERM_CMD) {
            lisaTerminal.loadEngine(tsHostname, tsUsername, tsAuth, conn.openSession());
            lisaTerminal.startEngine(XtermEngine.STATUS_PLAYBACK, tci);
            lisaTerminal.setVisible(true);
          } else {
            sb.append("Unknown execution mode: " + execMode);
          }
        }
      }, true);
      // An empty buffer means nothing to report, as in the terminal modes or a command that exits
      // with 0.
      if (sb.length()!=0) {
        LisaGuiPanel.infoMsg(this, getName(), sb.toString());
      }
    } catch (ProcessingDialogCancelledException can) {
      log.info("You gave up, but the SSH will continue until it completes in the background.");
    } catch (Throwable tw) {
      log.debug("Test button threw a Throwable:", tw);
      TestRunException tre = new TestRunException("Error executing SSH:  " + tw.getMessage(), tw);

      LisaGuiPanel.errorMsg(this, getName(), "Error executing SSH:  " + tw.getMessage(), tre);
    }
    // Runs after success, cancellation and errors alike, but not after the early return on invalid
    // input.
    results.setNodeInfo(tci, ni);
  }

  /**
   * Builds the components on the first call, then copies the SSHStep found under
   * "lisa.sshstep.key" into the fields.
   */
  public void display() {
    if (usernameCB == null) {
      setup();
    }
    TestNodeInfo ni = (TestNodeInfo)getController();
    SSHStep ssh = (SSHStep) ni.getAttribute("lisa.sshstep.key");
    usernameCB.setText(ssh.getUsername());
    passwordCB.setText(ssh.getPassword());
    hostCB.setText(ssh.getHostname());
    // A null auth defaults to password and a null mode (below) to "Non-Interactive Command". Each
    // setSelectedItem fires its listener, so the enabled fields and buttons match the loaded
    // values.
    if (ssh.getAuth()==null) {
      authCB.setSelectedItem(TrileadConnectionFactory.AUTH_PASSWORD);
    } else {
      authCB.setSelectedItem(ssh.getAuth());
    }
    privateKeyCB.setText(ssh.getPrivateKey());
    privateKeyPassCB.setText(ssh.getPrivateKeyPass());
    nonIntCommandCB.setText(ssh.getCommand());
    intCommandCB.setText(ssh.getIntCommand());
    intExpectCB.setText(ssh.getIntExpect());
    if (ssh.getMode()==null) {
      modeCB.setSelectedItem("Non-Interactive Command");
    } else {
      modeCB.setSelectedItem(ssh.getMode());
    }
    onError.setList(ni.getTestCaseInfo().getNodes());
    // The node list is set first so the chosen name can be matched; an empty stored error node
    // falls back to "fail".
    if (!StrUtil.isEmpty(ssh.getErrorNode())) {
      onError.setCurrentNodeName(ssh.getErrorNode());
    } else {
      onError.setCurrentNodeName("fail");
    }
    results.setNodeInfo(ni.getTestCaseInfo(), ni);
  }

  /**
   * Returns the first problem found, the host before the error node, or null when the form can be
   * used; testButton shows the message and stops.
   */
  public String isEditorValid() {
    if (StrUtil.isEmpty(hostCB.getText())) {
      return "Need a host";
    }
    if (onError.getCurrentNode() == null) {
      return "Please provide an On Error Node";
    }
    return null;
  }

  /**
   * Saves the node's current response before copying every field back into the SSHStep. Password
   * fields are turned into Strings, and both combo selections are stored through toString.
   */
  public void save() {
    TestNodeInfo ni = (TestNodeInfo)getController();
    ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());
    SSHStep ssh = (SSHStep) ni.getAttribute("lisa.sshstep.key");
    ssh.setUsername(usernameCB.getText());
    ssh.setPassword(new String(passwordCB.getPassword()));
    ssh.setHostname(hostCB.getText());
    ssh.setAuth(authCB.getSelectedItem().toString());
    ssh.setPrivateKey(privateKeyCB.getText());
    ssh.setPrivateKeyPass(new String(privateKeyPassCB.getPassword()));
    ssh.setCommand(nonIntCommandCB.getText());
    ssh.setIntCommand(intCommandCB.getText());
    ssh.setIntExpect(intExpectCB.getText());
    ssh.setMode(modeCB.getSelectedItem().toString());
    ssh.setErrorNode(onError.getCurrentNodeName());
  }
}
