/*
 * Runs a test step that performs one file command against a remote host over SFTP, SCP or FTP.
 * initialize reads the step's XML child tags into a single SFTPStepSettings object, and
 * writeSubXML writes the same tags back. Both writeSubXML and execute dereference those settings,
 * so either initialize or setSettings must run first. At run time, execute hands the settings to
 * one of three static engines chosen by the protocol value. It stores the returned message as the
 * last response and raises an event with it.
 */
package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.CloneImplemented;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class SFTPStep extends TestNode implements CloneImplemented {

	private static final long serialVersionUID = -2102844872961425683L;

	/** Enable logging for this class **/
	private static Log log = LogFactory.getLog(SFTPStep.class);
	
	/** Valid SFTP commands. **/
	public final static String CMD_LS = "ls";
	public final static String CMD_READ = "read";
	public final static String CMD_OVERWRITE = "overwrite";
	public final static String CMD_FORCEWRITE = "forcewrite";
	public final static String CMD_CREATE = "create";
	public final static String CMD_DELETE = "delete";
	public final static String CMD_GET = "get";
	public final static String CMD_PUT = "put";
	
	/** Supported protocols. **/
	public final static String PROTOCOL_SFTP = "SFTP";
	public final static String PROTOCOL_SCP = "SCP";
	public final static String PROTOCOL_FTP = "FTP";
	
	/** Tags for XML (de)serialization **/
	public final static String TAG_HOSTNAME = "hostname";
	public final static String TAG_PORT = "port";
	public final static String TAG_USERNAME = "username";
	public final static String TAG_PASSWORD = "password";
	public final static String TAG_COMMAND = "command";
	public final static String TAG_PATH = "path";
	public final static String TAG_FILENAME = "filename";
	public final static String TAG_CONTENT = "content";
	public final static String TAG_PROTOCOL = "protocol";
	public final static String TAG_LOCAL_FILENAME = "localFilename";
	public final static String TAG_SAVE_TO_FILE = "saveToFile";
	public final static String TAG_AUTH = "auth";
	public final static String TAG_PRIVATE_KEY = "privateKey";
	public final static String TAG_PRIVATE_KEY_PASS = "privateKeyPass";
 
	/**
	 * These engines are static, so every SFTPStep instance uses the same engine object for a given
	 * protocol; the getters return these shared objects.
	 */
	protected static SFTPEngine sftpEngine = new SFTPEngine();
	protected static SCPEngine scpEngine = new SCPEngine();
	protected static FTPEngine ftpEngine = new FTPEngine();
	
	protected SFTPStepSettings settings;
	
	public void setSettings(SFTPStepSettings theSettings) { 
		settings = theSettings; 
	}
	
	public SFTPStepSettings getSettings() {
		return settings; 
	}
	
	public static SFTPEngine getSFTPEngine() { 
		return sftpEngine; 
	}
	
	public static SCPEngine getSCPEngine() { 
		return scpEngine; 
	}
	
	public static FTPEngine getFTPEngine() { 
		return ftpEngine; 
	}
	
	
	// Abstract methods from TestNode that MUST be implemented
	
	protected void execute(TestExec ts) throws TestRunException {
		try {
			// This default survives when the protocol matches none of the three names; the step
			// then records "Unknown protocol." as its response rather than failing.
			String msg = "Unknown protocol.";
			
			// get the requested protocol and process the appropriate command
			if (settings.getProtocol().equalsIgnoreCase(PROTOCOL_SFTP)) {
				// Protocol matching ignores case, so a stored value of "sftp" or "Sftp" also
				// selects this engine. A null protocol throws here and is wrapped by the catch
				// below.
				msg = sftpEngine.execute(settings, ts);
			}
			else if (settings.getProtocol().equalsIgnoreCase(PROTOCOL_SCP)) {
				msg = scpEngine.execute(settings, ts);
			}
			else if (settings.getProtocol().equalsIgnoreCase(PROTOCOL_FTP)) {
				msg = ftpEngine.execute(settings, ts);
			}
			
			// save the result as the "Last response"
			ts.setLastResponse(msg);
			
			// write some info to the node log
			ts.raiseEvent(17, ts.getCurrentNode().getName(), msg);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any failure, whether from an engine or from missing settings, is logged and rethrown
			// as TestRunException with the original message and cause kept.
			throw new TestRunException(e.getMessage(), e);
		}
	}

	public void initialize(TestCase test, Element node) throws TestDefException {
		settings = new SFTPStepSettings();
		// Tags are looked up by name, so the order here does not have to match the order in which
		// writeSubXML emits them.
		settings.setHostname(XMLUtils.findChildGetItsText(node, TAG_HOSTNAME));
		settings.setPort(XMLUtils.findChildGetItsText(node, TAG_PORT));
		settings.setUsername(XMLUtils.findChildGetItsText(node, TAG_USERNAME));
		try {	
			String pass = XMLUtils.findChildGetItsText(node, TAG_PASSWORD);
			// The stored password is the encoded form that writeSubXML produces. If decoding
			// throws IOException, the step loads with an empty password instead of failing.
			settings.setPassword(StrUtil.decodeString(pass));
			}
		catch ( IOException ioe )
		{
			settings.setPassword("");
		}
		try {	
			String pass = XMLUtils.findChildGetItsText(node, TAG_PRIVATE_KEY_PASS);
			// The private key passphrase follows the same decode rule, with the same empty-string
			// fallback.
			settings.setPrivateKeyPass(StrUtil.decodeString(pass));
			}
		catch ( IOException ioe )
		{
			settings.setPrivateKeyPass("");
		}
		settings.setProtocol(XMLUtils.findChildGetItsText(node, TAG_PROTOCOL));
		settings.setCommand(XMLUtils.findChildGetItsText(node, TAG_COMMAND));
		settings.setPath(XMLUtils.findChildGetItsText(node, TAG_PATH));
		settings.setFilename(XMLUtils.findChildGetItsText(node, TAG_FILENAME));
		settings.setContent(XMLUtils.findChildGetItsText(node, TAG_CONTENT));
		// false is passed as the fallback to convertStateBoolean for an absent or unconvertible
		// saveToFile tag.
		settings.setSaveToFile(TestExec.convertStateBoolean(XMLUtils.findChildGetItsText(node, TAG_SAVE_TO_FILE), false));
		settings.setDestFile(XMLUtils.findChildGetItsText(node, TAG_LOCAL_FILENAME));
		settings.setAuth(XMLUtils.findChildGetItsText(node, TAG_AUTH));
		settings.setPrivateKey(XMLUtils.findChildGetItsText(node, TAG_PRIVATE_KEY));
	}

	public void writeSubXML(PrintWriter pw) {	
		XMLUtils.streamTagAndChild(pw, TAG_HOSTNAME, settings.getHostname());
		XMLUtils.streamTagAndChild(pw, TAG_PORT, settings.getPort());
		XMLUtils.streamTagAndChild(pw, TAG_USERNAME, settings.getUsername());
		// Encoding here mirrors the decode in initialize, so saving and reloading a step restores
		// the same password.
		String tmp = StrUtil.encodeString(settings.getPassword());
		XMLUtils.streamTagAndChild(pw, TAG_PASSWORD, tmp);
		tmp = StrUtil.encodeString(settings.getPrivateKeyPass());
		XMLUtils.streamTagAndChild(pw, TAG_PRIVATE_KEY_PASS, tmp);
		XMLUtils.streamTagAndChild(pw, TAG_PROTOCOL, settings.getProtocol());
		XMLUtils.streamTagAndChild(pw, TAG_COMMAND, settings.getCommand());
		XMLUtils.streamTagAndChild(pw, TAG_PATH, settings.getPath());
		XMLUtils.streamTagAndChild(pw, TAG_FILENAME, settings.getFilename());
		XMLUtils.streamTagAndChild(pw, TAG_CONTENT, settings.getContent());
		// The flag is written as the text "true" or "false", which initialize turns back into a
		// boolean through convertStateBoolean.
		XMLUtils.streamTagAndChild(pw, TAG_SAVE_TO_FILE, String.valueOf(settings.isSaveToFile()));
		XMLUtils.streamTagAndChild(pw, TAG_LOCAL_FILENAME, settings.getDestFile());
		XMLUtils.streamTagAndChild(pw, TAG_AUTH, settings.getAuth());
		XMLUtils.streamTagAndChild(pw, TAG_PRIVATE_KEY, settings.getPrivateKey());
	}

	public String getTypeName() throws Exception {
		return "SFTP Step";
	}
}
