package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.ext.trilead.xterm.XtermEngine;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.CloneImplemented;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;
import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;
import com.trilead.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * SSH Test Step.  Connects to an SSH host and executes a command.
 * 
 */
public class SSHStep extends TestNode implements CloneImplemented {

	private static final long serialVersionUID = 7032591440170960620L;
	private static Log log = LogFactory.getLog(SSHStep.class);

	/** Subtags for XML - hostname, username/password, and command */
	public static final String 
		TAG_HOSTNAME = "hostname",
		TAG_USERNAME = "username",
		TAG_PASSWORD = "password",
		TAG_AUTH	= "auth",
		TAG_PRIVATE_KEY = "privateKey",
		TAG_PRIVATE_KEY_PASS = "privateKeyPass",				
		TAG_COMMAND = "command",
		TAG_INT_EXPECT = "intExpect",		
		TAG_INT_COMMAND = "intCommand",
		TAG_MODE = "mode",
		TAG_ERROR_NODE = "errorNode";

	/** Setting modes for step. Store these here instead of repeating them */
	public static final String
		NON_INTERACTIVE_MODE = "Non-Interactive Command",
		INTERACTIVE_MODE = "Interactive Login Shell";
	
	public static final String[] MODE_ARR = {
		NON_INTERACTIVE_MODE, 
		INTERACTIVE_MODE
	};

	/** Data members of the XML */
	private String
		hostname,
		username,
		password,
		auth,
		privateKey,
		privateKeyPass, 
		command,
		intCommand,
		intExpect,
		mode,
		errorNode;	

	public String getHostname() { return hostname; }
	public void   setHostname(String hostname) { this.hostname = hostname; }
	
	public String getUsername() { return username; }
	public void   setUsername(String username) { this.username = username; }
	
	public String getPassword() { return password; }
	public void   setPassword(String password) { this.password = password; }
	
	public String getAuth() { return auth; }
	public void setAuth(String auth) {
		if (auth == null) {
			// A missing auth element in XML becomes password authentication.
			auth = "Authenticate with Password";
		}
		this.auth = auth; 
	}
	public String getPrivateKey() { return privateKey; }
	public void setPrivateKey(String privateKey) { this.privateKey = privateKey; }	
	
	public String getPrivateKeyPass() { return privateKeyPass; }
	public void setPrivateKeyPass(String privateKeyPass) { this.privateKeyPass = privateKeyPass; }		
	
	public String getCommand() { return command; }
	public void   setCommand(String command) { this.command = command; }
	
	public String getIntCommand() { return intCommand; }
	public void   setIntCommand(String intCommand) { this.intCommand = intCommand; }
	
	public String getIntExpect() { return intExpect; }
	public void   setIntExpect(String intExpect) { this.intExpect = intExpect; }
	
	public String getMode() { return mode; }
	public void   setMode(String mode) {
		if (mode == null) {
			// Without a mode element the step runs a single non-interactive command, and execute
			// can call equals on mode safely.
			mode = NON_INTERACTIVE_MODE;
		}
		this.mode = mode;
	}

	public String getErrorNode() { 
		// Falls back to "fail" so failure events and step connections always have a target.
		if (errorNode == null) {
			return "fail";
		}
		return errorNode;
	}
	
	public void setErrorNode(String errorNode) {
		// The default "fail" is overwritten by the next line, so a null stays stored; getErrorNode
		// supplies "fail" on read instead.
		if (errorNode == null)
		{
			this.errorNode = "fail";
		}
		this.errorNode = errorNode;
	}

	/** Main execution - connect, cleanup and raise events to any monitors. */
	protected void execute(TestExec ts) throws TestRunException {
		// All five timestamps start equal, so any phase skipped by an exception reports zero
		// rather than a negative duration.
		long lExecuteStart = System.currentTimeMillis();
		long lConnectionDone = System.currentTimeMillis();
		long lClientDone = System.currentTimeMillis();
		long lCommandDone = System.currentTimeMillis();
		long lCleanupDone = System.currentTimeMillis();

		String tsHostname = ts.parseInState(hostname);
		String tsUsername = ts.parseInState(username);
		String tsPassword = ts.parseInState(password);
		String tsCommand = ts.parseInState(command);
		String tsAuth = ts.parseInState(auth);
		String tsPrivateKey = ts.parseInState(privateKey);
		String tsPrivateKeyPass = ts.parseInState(privateKeyPass);			
		
		Connection conn = null;
		Session sess = null;

		// Stays true unless every step succeeds; cleanupConnection receives it so a failed
		// connection is not handed back for reuse.
		boolean invalidate = true;

		try {
			conn = TrileadConnectionFactory.getConnection(tsHostname, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
			lConnectionDone = System.currentTimeMillis();
			
			sess = conn.openSession();
			lClientDone = System.currentTimeMillis();

			String msg = new String("");

			// Execute the command. Raise the amount of time it took to the event queue.
			if (mode.equals(NON_INTERACTIVE_MODE)) {
				// Execute the command
				SSHResult result = execSSHCommand(sess, tsCommand);
				
				lCommandDone = System.currentTimeMillis();
				msg = result.getStdout();
				// On a nonzero exit the response becomes stderr, while stdout is still stored in
				// state.
				if (result.getExitStatus() != null) {
					if (result.getExitStatus().intValue() != 0) {
						msg = result.getStderr();
					}
				} else {
					// execSSHCommand already replaces a null status with -1; this keeps state
					// non-null if that method changes.
					result.setExitStatus(-1);
				}
				// State keys take the form "lisa.<node name>.stdout", so each SSH step in a test
				// keeps its own output.
				String prop = "lisa." + ts.getCurrentNodeName() + ".";
				ts.setStateValue(prop + "stdout", result.getStdout());
				ts.setStateValue(prop + "stderr", result.getStderr());
				ts.setStateValue(prop + "exitstatus", result.getExitStatus());
				ts.setStateValue("ssh.last.exitstatus", result.getExitStatus());
				
			} else {
				// Get the xterm engine for this host and user, then hand it the session
				XtermEngine engine = XtermEngine.getEngine(tsHostname, tsUsername, tsAuth);
				engine.connect(sess);
				// The interactive branch leaves msg empty, so the raised response is an empty
				// string.
				engine.setEngineStatus(XtermEngine.STATUS_PLAYBACK);
			}
			
			// Set the response object
			ts.setLastResponse(msg);
			// And raise the string response
			ts.raiseEvent(17, ts.getCurrentNode().getName(), msg);
			invalidate = false;
			
		} catch (Exception e) {
			ts.setLastResponse(e.getMessage());
			
			// Returning inside catch still runs the finally block, so the session is closed and
			// timings are raised on failure too.
			raiseNodeFailedEvent(ts, getErrorNode(), name, e.getMessage(), e);
			return;
		} finally {
			// Close out the session
			if (sess != null) { sess.close(); }

			// Called even when conn is null, because getConnection may be the call that threw.
			TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, invalidate);

			// Get all of the timings
			lCleanupDone = System.currentTimeMillis();
			long lConnection = lConnectionDone - lExecuteStart;
			long lClient = lClientDone - lConnectionDone;
			long lCommand = lCommandDone - lClientDone;
			// In interactive mode lCommandDone is never updated, so this span covers the engine
			// hand-off as well as cleanup.
			long lCleanup = lCleanupDone - lCommandDone;
		
			// Timing events name the current node, so they are raised only when the executor has
			// one.
			if (ts.getCurrentNode() != null) {
				ts.raiseEvent(21, "SSH Connection Time", lConnection + "");
				ts.raiseEvent(21, "SFTP Client Creation Time", lClient + "");
				ts.raiseEvent(18, ts.getCurrentNode().getName(), lCommand + "");
				ts.raiseEvent(21, "SFTP Client Cleanup Time", lCleanup + "");
			}
		}
	} // End of execute


	/**
	 * Method for executing a non-interactive ssh command.  Parses out stdout, stderr and the exit
	 * status and returns an SSHResult object
	 * 
	 * @param sess SSH Session object
	 * @param tsCommand command
	 * @return SSHResult object
	 * @throws Exception
	 */
	public static SSHResult execSSHCommand(Session sess, String tsCommand) throws Exception {
		
		SSHResult result = new SSHResult();
		
		// Execute!
		sess.execCommand(tsCommand);
		// Wait up to 30 seconds for the end of the command's output
		sess.waitForCondition(ChannelCondition.EOF, 30000L);
			
		InputStream stdout = new StreamGobbler(sess.getStdout());
		BufferedReader brStdout = new BufferedReader(new InputStreamReader(stdout));
		InputStream stderr = new StreamGobbler(sess.getStderr());
		BufferedReader brStderr = new BufferedReader(new InputStreamReader(stderr));

		// Gobble the stdout/stderr off the wire. Conveniently return the string message.
		result.setStdout(readBuffer(brStdout));
		log.debug("stdout = " + result.getStdout());
		result.setStderr(readBuffer(brStderr));
		log.debug("stderr = " + result.getStderr());
		// The exit status can arrive after the end of the output: wait up to 30 seconds for it
		sess.waitForCondition(ChannelCondition.EXIT_STATUS | ChannelCondition.CLOSED, 30000L);
		result.setExitStatus(sess.getExitStatus());
		log.debug("exit status = " + result.getExitStatus());
		
		// If we couldn't get the exit status to initialize from the channel,
		// set it to -1.
		if (result.getExitStatus() == null) {
			result.setExitStatus(-1);
		}
	
		// Return the result object.
		return result;
	}

	/**
	 * Helper method for reading the response until it sees an EOF.
	 * 
	 * @param br BufferedReader (input stream)
	 * @return String
	 * @throws IOException
	 */
	private static String readBuffer(BufferedReader br) throws IOException {
		StringBuffer sb = new StringBuffer();
		
		// Every line, including the last, gets a trailing "\n", so output "a\nb" is returned as
		// "a\nb\n" and empty output as "".
		while (true) {
			String line = br.readLine();
			if (line == null) { break; }
			sb.append(line + "\n");
		}
		return sb.toString();
	}


	/**
	 * Initialize from the XML step
	 */
	public void initialize(TestCase test, Element node) throws TestDefException
	{
		setHostname(XMLUtils.findChildGetItsText(node, TAG_HOSTNAME));
		setUsername(XMLUtils.findChildGetItsText(node, TAG_USERNAME));
		setAuth(XMLUtils.findChildGetItsText(node, TAG_AUTH));
		setPrivateKey(XMLUtils.findChildGetItsText(node, TAG_PRIVATE_KEY));
		setCommand(XMLUtils.findChildGetItsText(node, TAG_COMMAND));
		setIntCommand(XMLUtils.findChildGetItsText(node, TAG_INT_COMMAND));
		setIntExpect(XMLUtils.findChildGetItsText(node, TAG_INT_EXPECT));
		setMode(XMLUtils.findChildGetItsText(node, TAG_MODE));
		setErrorNode(XMLUtils.findChildGetItsText(node, TAG_ERROR_NODE));
		
		// Decode the password
		try{
			String pass = XMLUtils.findChildGetItsText(node, TAG_PASSWORD);
			setPassword(StrUtil.decodeString(pass));
		} catch (IOException ioe) {
			setPassword("");
		}
		// The key passphrase follows the same decode rule as the password and also falls back to
		// "".
		try{
			String keyPass = XMLUtils.findChildGetItsText(node, TAG_PRIVATE_KEY_PASS);
			setPrivateKeyPass(StrUtil.decodeString(keyPass));
		} catch (IOException ioe) {
			setPrivateKeyPass("");
		}
	}

	/** Write the elements back to XML */
	public void writeSubXML(PrintWriter pw)
	{
		XMLUtils.streamTagAndChild(pw, TAG_HOSTNAME, hostname);
		XMLUtils.streamTagAndChild(pw, TAG_USERNAME, username);
		XMLUtils.streamTagAndChild(pw, TAG_AUTH, auth);
		XMLUtils.streamTagAndChild(pw, TAG_PRIVATE_KEY, privateKey);
		XMLUtils.streamTagAndChild(pw, TAG_COMMAND, command);
		XMLUtils.streamTagAndChild(pw, TAG_INT_COMMAND, intCommand);
		XMLUtils.streamTagAndChild(pw, TAG_INT_EXPECT, intExpect);
		XMLUtils.streamTagAndChild(pw, TAG_MODE, mode);
		XMLUtils.streamTagAndChild(pw, TAG_ERROR_NODE, errorNode);
		XMLUtils.streamTagAndChild(pw, TAG_PASSWORD, StrUtil.encodeString(password));
		XMLUtils.streamTagAndChild(pw, TAG_PRIVATE_KEY_PASS, StrUtil.encodeString(privateKeyPass));
	}

	public String getTypeName() throws Exception { return "SSH Step"; }

} // End of SSHStep
