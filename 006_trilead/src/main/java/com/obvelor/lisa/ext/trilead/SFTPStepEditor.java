/*
 * Builds and drives the Swing editor for a test step that runs file commands over SFTP, SCP or
 * FTP, and can test the SSH connection. The widgets are created lazily: the first call to display
 * runs setup, which builds a two-column form above a result viewer. Listeners keep fields enabled
 * only when the chosen protocol, command, authentication scheme and save-to-file box use them.
 * display copies the step's SFTPStepSettings into the widgets. save and execute each read the
 * widgets back into a new settings object. save stores it on the step, while execute runs it
 * inside a processing dialog and reports the outcome.
 */
package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.editor.CustomEditor;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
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

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SFTPStepEditor
    extends CustomEditor
{
  private static final long    serialVersionUID             = -580321237042596823L;
  /**
   * Used only to note a cancelled processing dialog in execute.
   */
  protected static Log         log                          = LogFactory.getLog(SFTPStepEditor.class);
  /**
   * Holds the connection and command form; setup places it at the top of this editor, with results
   * filling the rest.
   */
  private JPanel               editor;
  private ViewResultMasterPanel results;

  /**
   * Every widget field stays null until setup runs, so display uses usernameCB being null as the
   * sign that the UI has not yet been built.
   */
  private PrefillCombo         usernameCB;
  private JPasswordField       passwordCB;
  private PrefillCombo         hostCB;
  private PrefillCombo         portCB;
  private JComboBox            protocolCB;
  private JComboBox            sftpCommandCB;
  private JComboBox            scpCommandCB;
  private PrefillCombo         pathCB;
  private PrefillCombo         filenameCB;
  private PrefillCombo         contentCB;
  private JCheckBox            saveToFileCB;
  private PrefillCombo         destFilePathCB;
  private JButton              destFilePathButton;
  private JComboBox            authCB;
  private PrefillCombo         privateKeyCB;
  private JPasswordField       privateKeyPassCB;

  /**
   * Each selected entry is copied verbatim into the settings as the command, and the command
   * listener matches these names case-insensitively. Renaming or adding an entry needs a matching
   * branch in that listener, or the fields it controls keep their previous enabled state.
   */
  protected final String[]     SUPPORTED_SFTP_CMDS_LIST     = { "create",      // create
                                                                                              // a
                                                                                              // new
                                                                                              // file
                                                                "delete",      // deletes
                                                                               // a
                                                                               // file
                                                                "forcewrite",  // clears
                                                                               // any
                                                                               // previous
                                                                               // content
                                                                               // in
                                                                               // the
                                                                               // file
                                                                "ls",          // lists
                                                                               // the
                                                                               // files
                                                                               // in
                                                                               // the
                                                                               // working
                                                                               // directory
                                                                "overwrite",   // writes
                                                                               // contents
                                                                               // to
                                                                               // a
                                                                               // file
                                                                "read"         // reads
                                                                               // a
                                                                               // file
  };

  protected final String[]     SUPPORTED_SCP_CMDS_LIST      = { "get",
      "put"

                                                            };

  /**
   * Protocol names are compared case-insensitively in the protocol listener, execute, display and
   * save. A new entry would need a branch in each, or it would run with no command set.
   */
  protected final String[]     PROTOCOL_LIST                = { "SFTP",
      "SCP",
      "FTP"
                                                            };


  /**
   * The editor and result panels must exist before they are added to this BorderLayout, so the two
   * builders run first.
   */
  private void setup()
  {
    setupEditor();
    setupResponseEditor();

    setLayout(new BorderLayout());

    add(editor, BorderLayout.NORTH);
    add(results, BorderLayout.CENTER);
  }

  private void setupEditor()
  {
    // Each PrefillCombo gets its own key, made from the class name plus a suffix; for example, the
    // host box uses "com.obvelor.lisa.ext.trilead.SFTPStepEditor.host".
    usernameCB = new PrefillCombo(getClass().getName() + ".user", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    passwordCB = new JPasswordField();
    hostCB = new PrefillCombo(getClass().getName() + ".host", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    portCB = new PrefillCombo(getClass().getName() + ".port", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    pathCB = new PrefillCombo(getClass().getName() + ".path", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    privateKeyCB = new PrefillCombo(getClass().getName() + ".private", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    // The key path and passphrase start disabled and are enabled only by the authentication
    // listener below.
    privateKeyCB.setEnabled(false);
    privateKeyPassCB = new JPasswordField();
    privateKeyPassCB.setEnabled(false);
    authCB = new JComboBox(TrileadConnectionFactory.AUTH_TYPES);
    authCB.setEditable(false);
    authCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // This is an exact, case-sensitive match on the label, so it must equal the public-key
        // entry in TrileadConnectionFactory.AUTH_TYPES. Any other choice disables both key fields.
        if (authCB.getSelectedItem().equals("Authenticate with Public Key"))
        {
          privateKeyCB.setEnabled(true);
          privateKeyPassCB.setEnabled(true);
        }
        else
        {
          privateKeyCB.setEnabled(false);
          privateKeyPassCB.setEnabled(false);
        }
      }
    });

    // SFTP is the default, which matches the initial box states: the SFTP command box starts
    // enabled and the SCP box is disabled further down.
    protocolCB = new JComboBox(PROTOCOL_LIST);
    protocolCB.setSelectedItem("SFTP");
    protocolCB.setEditable(false);
    protocolCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // The protocol listener toggles only the two command boxes. FTP shares the SFTP branch, as
        // it takes its command from the SFTP box.
        String protocol = protocolCB.getSelectedItem().toString();

        if (protocol.equalsIgnoreCase("SFTP") || protocol.equalsIgnoreCase("FTP"))
        {
          sftpCommandCB.setEnabled(true);
          scpCommandCB.setEnabled(false);
        }
        else if (protocol.equalsIgnoreCase("SCP"))
        {
          sftpCommandCB.setEnabled(false);
          scpCommandCB.setEnabled(true);
        }
      }
    });

    // Filename, content and local path start disabled. This matches the default "ls" command,
    // whose selection is made before its listener is attached and so fires no event.
    filenameCB = new PrefillCombo(getClass().getName() + ".filename", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    filenameCB.setEnabled(false);

    contentCB = new PrefillCombo(getClass().getName() + ".content", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    contentCB.setEnabled(false);

    destFilePathCB = new PrefillCombo(getClass().getName() + ".destFile", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
    destFilePathCB.setEnabled(false);
    // Opens a file chooser and writes the chosen path into destFilePathCB.
    destFilePathButton = new JButton(" ... ");
    destFilePathButton.setBorder(BorderFactory.createEtchedBorder());
    destFilePathButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        doFileChooser(destFilePathCB);
      }

    });
    // Starts disabled; only "read" and "get" enable it. When ticked, it enables the local path box
    // and its button.
    saveToFileCB = new JCheckBox();
    saveToFileCB.setEnabled(false);
    saveToFileCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        if (saveToFileCB.isSelected())
        {
          destFilePathCB.setEnabled(true);
          destFilePathButton.setEnabled(true);
        }
        else
        {
          destFilePathCB.setEnabled(false);
          destFilePathButton.setEnabled(false);
        }
      }
    });

    sftpCommandCB = new JComboBox(SUPPORTED_SFTP_CMDS_LIST);
    sftpCommandCB.setSelectedItem("ls");
    sftpCommandCB.setEditable(false);
    sftpCommandCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Enables fields per command. For create, forcewrite and overwrite: filename and content.
        // For read: filename and the save option. For delete: filename only. For ls: none of them.
        String command = sftpCommandCB.getSelectedItem().toString();

        if (command.equalsIgnoreCase("create") || command.equalsIgnoreCase("forcewrite")
            || command.equalsIgnoreCase("overwrite"))
        {
          filenameCB.setEnabled(true);
          contentCB.setEnabled(true);
          saveToFileCB.setEnabled(false);
          destFilePathCB.setEnabled(false);
          destFilePathButton.setEnabled(false);
        }
        else if (command.equalsIgnoreCase("read"))
        {
          filenameCB.setEnabled(true);
          contentCB.setEnabled(false);
          saveToFileCB.setEnabled(true);

          // The local path follows the checkbox, so a box that was already ticked stays usable
          // when switching back to read.
          if (saveToFileCB.isSelected())
          {
            destFilePathCB.setEnabled(true);
            destFilePathButton.setEnabled(true);
          }
          else
          {
            destFilePathCB.setEnabled(false);
            destFilePathButton.setEnabled(false);
          }
        }
        else if (command.equalsIgnoreCase("delete"))
        {
          filenameCB.setEnabled(true);
          contentCB.setEnabled(false);
          saveToFileCB.setEnabled(false);
          destFilePathCB.setEnabled(false);
          destFilePathButton.setEnabled(false);
        }
        else if (command.equalsIgnoreCase("ls"))
        {
          filenameCB.setEnabled(false);
          contentCB.setEnabled(false);
          saveToFileCB.setEnabled(false);
          destFilePathCB.setEnabled(false);
          destFilePathButton.setEnabled(false);
        }

      }
    });

    scpCommandCB = new JComboBox(SUPPORTED_SCP_CMDS_LIST);
    scpCommandCB.setSelectedItem("ls");
    scpCommandCB.setEditable(false);
    scpCommandCB.setEnabled(false);
    scpCommandCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Only put and get exist here. put mirrors the SFTP write commands and get mirrors read,
        // including the checkbox-driven local path.
        String command = scpCommandCB.getSelectedItem().toString();

        if (command.equalsIgnoreCase("put"))
        {
          filenameCB.setEnabled(true);
          contentCB.setEnabled(true);
          saveToFileCB.setEnabled(false);
          destFilePathCB.setEnabled(false);
          destFilePathButton.setEnabled(false);
        }
        else if (command.equalsIgnoreCase("get"))
        {
          filenameCB.setEnabled(true);
          contentCB.setEnabled(false);
          saveToFileCB.setEnabled(true);

          if (saveToFileCB.isSelected())
          {
            destFilePathCB.setEnabled(true);
            destFilePathButton.setEnabled(true);
          }
          else
          {
            destFilePathCB.setEnabled(false);
            destFilePathButton.setEnabled(false);
          }
        }
      }
    });

    // Test Connection runs execute(false), which only opens and checks an SSH connection. Test
    // Command below runs execute(true), which runs the full command.
    JButton testConnB = new JButton("Test Connection");
    testConnB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        execute(false);
      }
    });
    JPanel testConnHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
    testConnHolder.add(testConnB);

    JButton executeB = new JButton("Test Command");
    executeB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        execute(true);
      }
    });
    JPanel testExecButtonHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
    testExecButtonHolder.add(executeB);

    GridPanel gpConnect = new GridPanel(8);

    gpConnect.add("Username: ", usernameCB.getComponent());
    gpConnect.add("Password: ", passwordCB);
    gpConnect.add("Host: ", hostCB.getComponent());
    gpConnect.add("Port: ", portCB.getComponent());
    gpConnect.add("SSH Authentication Scheme", authCB);
    gpConnect.add("SSH Private Key", privateKeyCB.getComponent());
    gpConnect.add("SSH Private Key Passphrase", privateKeyPassCB);
    gpConnect.add(testConnHolder);
    gpConnect.add(new JLabel("Version: 1.0"));

    JPanel connectPanel = gpConnect.getPanel();
    connectPanel.setBorder(Borders.createGroupBox("Connection Information"));

    GridPanel gpData = new GridPanel(9);
    gpData.add("Protocol: ", protocolCB);
    gpData.add("FTP/SFTP Command: ", sftpCommandCB);
    gpData.add("SCP Command: ", scpCommandCB);
    gpData.add("Remote Path: ", pathCB.getComponent());
    gpData.add("Remote Filename: ", filenameCB.getComponent());
    gpData.add("Content: ", contentCB.getComponent());
    gpData.add("Save to file: ", saveToFileCB);
    gpData.add("Local File Path: ", destFilePathCB.getComponent(), destFilePathButton);
    gpData.add(testExecButtonHolder);

    JPanel dataPanel = gpData.getPanel();
    dataPanel.setBorder(Borders.createGroupBox("Command Information"));

    // A single row with two columns: connection details on the left and command details on the
    // right.
    editor = new JPanel(new GridLayout(1, 2));
    editor.setBorder(Borders.createGroupBox(null));
    editor.add(connectPanel);
    editor.add(dataPanel);
  }

  private void setupResponseEditor()
  {
    results = new ViewResultMasterPanel(false, true);
  }

  /**
   * Snapshots the widgets into a fresh settings object and validates it. It then performs the work
   * inside a processing dialog, shows the outcome, and finally refreshes the result viewer.
   */
  private void execute(final boolean bFullExecute)
  {
    final TestNodeInfo ni = (TestNodeInfo) getController();
    final TestCaseInfo tci = ni.getTestCaseInfo();
    final TestExec ts = tci.getTestExec();
    final SFTPStepSettings settings = new SFTPStepSettings();

    // This copy mirrors save field by field; any new widget must be added to both so that testing
    // and saving see the same values.
    settings.setUsername(usernameCB.getText());
    settings.setPassword(new String(passwordCB.getPassword()));
    settings.setHostname(hostCB.getText());
    settings.setPort(portCB.getText());
    settings.setProtocol(protocolCB.getSelectedItem().toString());

    settings.setPath(pathCB.getText());
    settings.setFilename(filenameCB.getText());
    settings.setContent(contentCB.getText());
    settings.setSaveToFile(saveToFileCB.isSelected());
    settings.setDestFile(destFilePathCB.getText());
    settings.setAuth(authCB.getSelectedItem().toString());
    settings.setPrivateKey(privateKeyCB.getText());
    settings.setPrivateKeyPass(new String(privateKeyPassCB.getPassword()));

    // The command comes from the box that matches the protocol. FTP reads from the SFTP box, just
    // as the protocol listener leaves that box enabled for it.
    if (settings.getProtocol().equalsIgnoreCase("SFTP"))
    {
      settings.setCommand(sftpCommandCB.getSelectedItem().toString());
    }
    else if (settings.getProtocol().equalsIgnoreCase("SCP"))
    {
      settings.setCommand(scpCommandCB.getSelectedItem().toString());
    }
    else if (settings.getProtocol().equalsIgnoreCase("FTP"))
    {
      settings.setCommand(sftpCommandCB.getSelectedItem().toString());
    }

    // Validation runs before any network work. On failure, a message is shown and the method
    // returns without refreshing results.
    String msg = isEditorValid();
    if (msg != null)
    {
      LisaGuiPanel.infoMsg(this, getName(), msg);
      return;
    }

    // Declared final so the anonymous callback can append to it; its text is shown once the dialog
    // returns normally.
    final StringBuffer sb = new StringBuffer();

    try
    {
      // All network work happens inside this callback, so the dialog can show progress while it
      // runs.
      LisaGuiPanel.doProcessingDialog(getName(), this, "Doing SFTP", new ProcessingCallback() {
        public void doCallback(Object userObject) throws Throwable
        {
          if (bFullExecute)
          {
            // This default is what gets stored with setRet if no protocol branch matches.
            String msg = "Unknown protocol.";
            if (settings.getProtocol().equalsIgnoreCase("SFTP"))
            {
              // Each engine comes from a static getter on SFTPStep, and its return value becomes
              // the node's return via setRet. save later persists that value through
              // saveNodeResponse.
              SFTPEngine engine = SFTPStep.getSFTPEngine();
              msg = engine.execute(settings, ts);
              // The success text is appended only after execute returns. If it throws, the append
              // is skipped and control reaches the Throwable handler.
              sb.append("SFTP Command completed successfully");
            }
            else if (settings.getProtocol().equalsIgnoreCase("SCP"))
            {
              SCPEngine engine = SFTPStep.getSCPEngine();
              msg = engine.execute(settings, ts);
              sb.append("SCP Command completed successfully");
            }
            else if (settings.getProtocol().equalsIgnoreCase("FTP"))
            {
              FTPEngine engine = SFTPStep.getFTPEngine();
              msg = engine.execute(settings, ts);
              sb.append("FTP Command completed successfully");
            }
            else
            {
              sb.append("Unknown protocol: " + settings.getProtocol());
            }
            ni.setRet(msg);
          }
          else
          {
            // Values pass through parseInState so that state references in the fields resolve here
            // as they would during a real run.
            String tsHostname = ts.parseInState(settings.getHostname());
            ts.parseInState(settings.getPort());
            String tsUsername = ts.parseInState(settings.getUsername());
            String tsPassword = ts.parseInState(settings.getPassword());
            String tsAuth = ts.parseInState(settings.getAuth());
            String tsPrivateKey = ts.parseInState(settings.getPrivateKey());
            String tsPrivateKeyPass = ts.parseInState(settings.getPrivateKeyPass());

            Connection conn = TrileadConnectionFactory.getConnection(tsHostname, tsUsername, tsPassword, tsAuth, tsPrivateKey,
                tsPrivateKeyPass);
            // cleanupConnection is called on both outcomes, with its last argument false after a
            // pass and true after a failure.
            boolean bPassed = TrileadConnectionFactory.testConnection(conn);

            if (bPassed)
            {
              sb.append("Connection Test Passed.");
              TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, false);
            }
            else
            {
              sb.append("Connection Test Failed.");
              TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, true);
            }
          }
        }
      }, true);

      // Reached only when the callback finishes without throwing and the dialog is not cancelled.
      LisaGuiPanel.infoMsg(this, getName(), sb.toString());
    }
    // If they hit CANCEL on the above, the SFTP will continue until it
    // completes in the background.
    catch (ProcessingDialogCancelledException can)
    {
      log.info("You gave up, but the SFTP will continue until it completes in the background.");
    }
    catch (Throwable tw)
    {
      TestRunException tre = new TestRunException("Error executing SFTP:  " + tw.getMessage(), null);
      LisaGuiPanel.errorMsg(this, getName(), "Error executing SFTP:  " + tw.getMessage(), tre);
    }

    // Runs after success, cancellation or error, but not after a validation failure, which returns
    // earlier.
    results.setNodeInfo(tci, ni);
  }

  /**
   * Builds the UI on first use, then loads the step's stored settings. If the step has no settings
   * yet, the widgets keep whatever they already show.
   */
  public void display()
  {
    if (usernameCB == null)
    {
      setup();
    }

    TestNodeInfo ni = (TestNodeInfo) getController();
    SFTPStep sftp = (SFTPStep) ni.getAttribute("lisa.sftpstep.key");
    SFTPStepSettings settings = sftp.getSettings();

    if (settings != null)
    {
      usernameCB.setText(settings.getUsername());
      passwordCB.setText(settings.getPassword());
      hostCB.setText(settings.getHostname());
      portCB.setText(settings.getPort());

      pathCB.setText(settings.getPath());
      // setSelectedItem fires the protocol listener, so this also enables the matching command
      // box.
      protocolCB.setSelectedItem(settings.getProtocol());
      filenameCB.setText(settings.getFilename());
      contentCB.setText(settings.getContent());
      // JCheckBox.setSelected fires no ActionListener, so the local path state is set later by the
      // command listener. The checkbox must be loaded before the command so the read or get branch
      // sees its stored value.
      saveToFileCB.setSelected(settings.isSaveToFile());
      destFilePathCB.setText(settings.getDestFile());
      // Settings with no stored scheme fall back to password authentication; selecting an item
      // fires the authentication listener, which sets the key fields' enabled state.
      if (settings.getAuth() == null)
      {
        authCB.setSelectedItem("Authenticate with Password");
      }
      else
      {
        authCB.setSelectedItem(settings.getAuth());
      }
      privateKeyCB.setText(settings.getPrivateKey());
      privateKeyPassCB.setText(settings.getPrivateKeyPass());

      // Selecting the stored command fires that box's listener, which enables the filename,
      // content and save fields for that command.
      if (settings.getProtocol().equalsIgnoreCase("SFTP"))
      {
        sftpCommandCB.setSelectedItem(settings.getCommand());
      }
      else if (settings.getProtocol().equalsIgnoreCase("SCP"))
      {
        scpCommandCB.setSelectedItem(settings.getCommand());
      }
      else if (settings.getProtocol().equalsIgnoreCase("FTP"))
      {
        sftpCommandCB.setSelectedItem(settings.getCommand());
      }
    }

    // Runs whether or not settings were loaded, so the viewer always reflects the current node.
    results.setNodeInfo(ni.getTestCaseInfo(), ni);
  }

  /**
   * Only the host is required. An empty host gives the message "Need a host", while null means the
   * form is valid.
   */
  public String isEditorValid()
  {
    if (StrUtil.isEmpty(hostCB.getText()))
      return "Need a host";
    return null;
  }

  /**
   * First persists the node's current return value as its saved response, then replaces the step's
   * settings with a new object built from the widgets.
   */
  public void save()
  {
    TestNodeInfo ni = (TestNodeInfo) getController();
    ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

    // The step is found under the same attribute key that display reads.
    SFTPStep sftp = (SFTPStep) ni.getAttribute("lisa.sftpstep.key");

    SFTPStepSettings settings = new SFTPStepSettings();

    settings.setUsername(usernameCB.getText());
    settings.setPassword(new String(passwordCB.getPassword()));
    settings.setHostname(hostCB.getText());
    settings.setPort(portCB.getText());

    settings.setPath(pathCB.getText());
    settings.setFilename(filenameCB.getText());
    settings.setProtocol(protocolCB.getSelectedItem().toString());
    settings.setContent(contentCB.getText());
    settings.setSaveToFile(saveToFileCB.isSelected());
    settings.setDestFile(destFilePathCB.getText());
    settings.setAuth(authCB.getSelectedItem().toString());
    settings.setPrivateKey(privateKeyCB.getText());
    settings.setPrivateKeyPass(new String(privateKeyPassCB.getPassword()));

    // Uses the same protocol-to-box mapping as execute, so a saved command always comes from the
    // box the user could edit.
    if (settings.getProtocol().equalsIgnoreCase("SFTP"))
    {
      settings.setCommand(sftpCommandCB.getSelectedItem().toString());
    }
    else if (settings.getProtocol().equalsIgnoreCase("SCP"))
    {
      settings.setCommand(scpCommandCB.getSelectedItem().toString());
    }
    else if (settings.getProtocol().equalsIgnoreCase("FTP"))
    {
      settings.setCommand(sftpCommandCB.getSelectedItem().toString());
    }

    // Replaces the whole settings object rather than changing the old one, so nothing from the
    // previous settings carries over.
    sftp.setSettings(settings);
  }

  /**
   * Opens a chooser that starts at the box's current text when that text is not empty. On
   * approval, it writes the selected file's canonical path into the box. Cancelling the chooser
   * leaves the text unchanged, and so does an IOException from resolving the path.
   */
  private void doFileChooser(PrefillCombo cb)
  {
    try
    {
      String cur = cb.getText();
      JFileChooser chooser;
      if (cur != null && cur.length() > 0)
      {
        chooser = new JFileChooser(cur);
      }
      else
      {
        chooser = new JFileChooser();
      }
      chooser.setApproveButtonText("Select");

      int option = chooser.showOpenDialog(this);
      if (option == JFileChooser.APPROVE_OPTION)
      {
        File shownFile = chooser.getSelectedFile();
        cb.setText(shownFile.getCanonicalPath());
      }
    }
    catch (IOException e)
    {
    }
  }

}
