package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.test.CustJavaNodeInterface;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.ParameterList;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SFTPv3Client;
import com.trilead.ssh2.SFTPv3DirectoryEntry;
import com.trilead.ssh2.SFTPv3FileHandle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.w3c.dom.Element;

/**
 * Kept for existing tests that use the flat label-keyed parameter form; new steps use SFTPStep,
 * which chooses among SFTP, SCP and FTP engines.
 */
@Deprecated
public class SFTPSimpleStep implements CustJavaNodeInterface {

	private static final long serialVersionUID = -7355005808610859234L;

	/** Enable logging for this class **/
	private static Log log = LogFactory.getLog(SFTPSimpleStep.class);
	
	/** Delimiter used for parameter string **/ 
	public final static String PARAM_DELIMITER = "=&";
	
	/** Parameter labels **/
	public final static String HOSTNAME = "Hostname";
	public final static String USERNAME = "User";
	public final static String PASSWORD = "Password";
	public final static String COMMAND = "Command (ls, read, overwrite, forcewrite, create, delete)";	
	public final static String PATH = "Path";
	public final static String FILENAME = "Filename (not for ls)";
	public final static String CONTENT = "File content (overwrite, forcewrite, create only)";
	
	/** Valid SFTP commands. **/
	public final static String CMD_LS = "ls";
	public final static String CMD_READ = "read";
	public final static String CMD_OVERWRITE = "overwrite";
	public final static String CMD_FORCEWRITE = "forcewrite";
	public final static String CMD_CREATE = "create";
	public final static String CMD_DELETE = "delete";
	
	/** Use a Map to keep track of the various connection pools. Using the hashCode as the key
	 *  ensures that any changes to the step parameters will result in creating a new connection pool. **/
	private static Map<Integer, GenericObjectPool> poolMap = new HashMap<Integer, GenericObjectPool>();
	
	
	//***********************************************************************************
	// Required methods for the CustJavaNodeInterface
	
	public Object executeNodeLogic(TestExec testExec, @SuppressWarnings("rawtypes") Map params)
			throws TestRunException 
	{
		// Every parameter passes through parseInState, so property references in the step fields
		// are expanded before any connection is made.
		SFTPStepSettings settings = new SFTPStepSettings();
		String msg;
		SFTPv3Client client;
		Connection conn = null;
		
		try {
            settings.setHostname(testExec.parseInState((String) params.get(HOSTNAME)));
            settings.setUsername(testExec.parseInState((String) params.get(USERNAME)));
            settings.setPassword(testExec.parseInState((String) params.get(PASSWORD)));
            settings.setCommand(testExec.parseInState((String) params.get(COMMAND)));
            settings.setPath(testExec.parseInState((String) params.get(PATH)));
            settings.setFilename(testExec.parseInState((String) params.get(FILENAME)));
            settings.setContent(testExec.parseInState((String) params.get(CONTENT)));
            // Set after the reads so the finally block below can always pass client to
            // cleanupClient, which must tolerate null when getClient throws.
            client = null;
        }
        catch (Exception e) {
        	// A missing or unreadable parameter stops the step here, before any pool is touched.
        	log.error(e.getMessage(), e);
        	throw new RuntimeException(e);
		} 
		
		// From here on, any failure, including an unknown command, is logged and rethrown as
		// RuntimeException, and the client still goes back to the pool.
		try {	
			// create a client using the step details
			conn = getClient(settings, testExec);
			client = new SFTPv3Client(conn);
			
			msg = "SFTP: Attempting to " + settings.getCommand() + 
					" path=(" + settings.getPath() + ")" +
					" file=(" + settings.getFilename() + ")";
			log.debug(msg);
			testExec.raiseEvent(22, testExec.getCurrentNode().getName(), msg);
			
			// send the requested command
			String command = settings.getCommand();
			// Commands match case-insensitively, so "LS" and "ls" both list; a null command throws
			// NullPointerException, which is wrapped like any other failure.
			if (command.equalsIgnoreCase(CMD_LS)) {
				msg = cmd_ls(client, settings);
			}
			else if (command.equalsIgnoreCase(CMD_READ)) {
				msg = cmd_read(client, settings);
			}
			else if (command.equalsIgnoreCase(CMD_OVERWRITE)) {
				msg = cmd_overwrite(client, settings);
			}
			else if (command.equalsIgnoreCase(CMD_FORCEWRITE)) {
				msg = cmd_forcewrite(client, settings);
			}
			else if (command.equalsIgnoreCase(CMD_CREATE)) {
				msg = cmd_create(client, settings);
			}
			else if (command.equalsIgnoreCase(CMD_DELETE)) {
				msg = cmd_delete(client, settings);
			}
			else {
				log.error("Unknown command: " + command);
				throw new RuntimeException("Unknown command: " + command);
			}
			
			// raise events to get the raw / colorful messages in the log 
			testExec.raiseEvent(18, testExec.getCurrentNode().getName(), "9999", false);
			// The two-second pause sits between the raw and the normal log events, so every
			// successful step takes at least two seconds longer.
			Thread.sleep(2000);
			testExec.raiseEvent(17, testExec.getCurrentNode().getName(), msg);
			return msg; 
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		finally {
			// make sure to close the client and return its connection to the pool
			if (client != null) { client.close(); }
			cleanupClient(conn, settings, testExec);
		}
	}

	/**
	 * Utility method to borrow a <code>Connection</code> from the pool for these settings,
	 * creating the pool first if needed.
	 * @param settings The <code>SFTPStepSettings</code> that define the connection.
	 * @param testExec The <code>TestExec</code> currently running.
	 * @return A <code>Connection</code> instance
	 * @throws Exception Creating an instance of the connection pool
	 */
	private Connection getClient(SFTPStepSettings settings, TestExec testExec) 
			throws Exception
	{
		// Pools are shared by every step instance through the static poolMap, keyed by
		// settings.hashCode(), so settings with equal hash codes reuse one pool.
		log.debug("SFTP: getClient() START TestExec#" + testExec.getInstance());
		GenericObjectPool clientPool = poolMap.get(settings.hashCode());
		
		// The check and the put are not synchronized, so concurrent first calls with the same
		// settings can each build a pool, and the last put wins.
		if ( clientPool == null ) {
			log.debug("SFTP: createPool START TestExec#" + testExec.getInstance());
		
			// the connection pool has not be initialized yet for these settings, so create one
			String hostname = testExec.parseInState(settings.getHostname());
			String username = testExec.parseInState(settings.getUsername());
			String password = testExec.parseInState(settings.getPassword());
			
			TrileadConnectionFactory factory = new TrileadConnectionFactory
					(hostname, 
					username,
					password, 
					"Authenticate with Password",
					null, null);
			
			// create a pool with 9 connections
			clientPool = new GenericObjectPool(factory, 9);
			poolMap.put(settings.hashCode(), clientPool);
			log.debug("SFTP: createPool FINISH TestExec#" + testExec.getInstance());
		}
		
		// get a connection from the pool
		Connection client = (Connection) clientPool.borrowObject();
		log.debug("SFTP: getClient() FINISH TestExec#" + testExec.getInstance());
		return client;
	}
	
	/**
	 * Utility method to return a <code>Connection</code> to the connection pool.
	 * @param client The connection to return.
	 * @param settings The settings that define the pool to use.
	 * @param testExec The <code>TestExec</code> instance currently executing.
	 */
	private void cleanupClient(Connection client, SFTPStepSettings settings, TestExec testExec) 
	{
		log.debug("SFTP: cleanupClient() TestExec#" + testExec.getInstance());
		try {		
			// The pool is looked up by the same hash code as in getClient; if no pool exists, or
			// the client is null, the exception is logged and ignored.
			ObjectPool clientPool = (ObjectPool) poolMap.get(settings.hashCode());
			clientPool.returnObject(client);
		}
		catch (Exception e) {
			// oh well, at least we tried
			log.debug(e.getMessage(), e);
		}
	}
	
	/**
	 * Process an "ls" command; returns the contents of the "path" directory.
	 * @param client The <code>SFTPv3Client</code> to use.
	 * @param settings The <code>SFTPStepSettings</code> configured for this step.
	 * @return An XML listing of the directory
	 * @throws IOException
	 */
	private String cmd_ls(SFTPv3Client client, SFTPStepSettings settings) 
		throws IOException
	{
		String path = settings.getPath();
		
		// Path and file names are appended without XML escaping, so names containing characters
		// such as "<" or "&" give malformed output.
		StringBuffer sbFiles = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbFiles.append("<directory path=\"" + path + "\">");
		
		// this will return a <code>Vector</code> of <code>SFTPv3DirectoryEntry</code> objects
		Vector files = client.ls(path);
		
		// iterate through the vector and create an XML representation of the directory contents
		for ( int i = 0; i < files.size(); i++) {
			
			// get the current <code>SFTPv3DirectoryEntry</code>
			SFTPv3DirectoryEntry entry = (SFTPv3DirectoryEntry) files.get(i);
			
			// display directories differently than files
			if (( entry.attributes.permissions.intValue() & 0x4000) != 0) {
				// this is a directory
				sbFiles.append("<directory>" + entry.filename + "</directory>");
			}
			else {
				// this is a file
				sbFiles.append("<file>" + entry.filename + "</file>");
			}
		}
		
		sbFiles.append("</directory>");
		return sbFiles.toString();
	}
	
	/**
	 * Process a "read" command; returns the contents of the file.
	 * @param client The <code>SFTPv3Client</code> to use.
	 * @param settings The <code>SFTPStepSettings</code> configured for this step.
	 * @return The file contents
	 * @throws IOException
	 */
	private String cmd_read(SFTPv3Client client, SFTPStepSettings settings) 
		throws IOException
	{
		String path = settings.getPath();
		String filename = settings.getFilename();
		StringBuffer sbFile = new StringBuffer();
		// Chunks are 32768 bytes; a read that returns fewer bytes is taken as the last chunk, so a
		// file of 70000 bytes is read as 32768 + 32768 + 4464.
		byte[] dst = new byte[32768];
		int fileOffset = 0;
		int len = 0;
		
		// The path and file name are joined with "/", so a path that ends in "/" produces "//" in
		// the remote name.
		SFTPv3FileHandle handle = client.openFileRO(path + "/" + filename);
		
		while (len != -1) {
			
			// read the file contents using 32k chunks into the byte array dst
			len = client.read(handle, fileOffset, dst, 0, dst.length);
			log.debug("Read " + len + " bytes over SFTP");
			
			// end of file reached, nothing more to append
			if (len == -1) {
				break;
			}
			fileOffset += len;
			
			// if the current len is less than 32k, and not the end of file, 
			// then create a temp byte array and initialize it with the len bytes from dst 
			if ((len < 32768) && (len != -1)) {
				byte[] temp = new byte[len];
				System.arraycopy(dst, 0, temp, 0, len);
				// Each chunk is decoded with the platform default charset, so a multi-byte
				// character split across a chunk boundary is decoded incorrectly.
				sbFile.append(new String(temp));
			}
			else {
				sbFile.append(new String(dst));
			}
			
			// check for the end of the file
			if (len < 32768) {
				break;
			}
		}
		
		// If a read throws, the handle is never closed on the pooled connection.
		client.closeFile(handle);
		return sbFile.toString();
	}
	
	/**
	 * Process an "overwrite" command; overwrites the content of the file.
	 * @param client The <code>SFTPv3Client</code> to use.
	 * @param settings The <code>SFTPStepSettings</code> configured for this step.
	 * @return A status message
	 * @throws IOException
	 */
	private String cmd_overwrite(SFTPv3Client client, SFTPStepSettings settings) throws IOException {
		String path = settings.getPath();
		String filename = settings.getFilename();
		String content = settings.getContent();

		// overwrite the file
		SFTPv3FileHandle handle = client.openFileRW(path + "/" + filename);
		// Content is encoded with the platform default charset; null content throws
		// NullPointerException.
		byte[] bytes = content.getBytes();
		client.write(handle, 0, bytes, 0, bytes.length);
		client.closeFile(handle);
		
		return path + "/" + filename + " overwritten.";
	}
	
	/**
	 * Process a "forcewrite" command; (over)writes the content of the file.
	 * @param client The <code>SFTPv3Client</code> to use.
	 * @param settings The <code>SFTPStepSettings</code> configured for this step.
	 * @return A status message
	 * @throws IOException
	 */
	private String cmd_forcewrite(SFTPv3Client client, SFTPStepSettings settings) 
		throws IOException 
	{
		// try a "create" first and fall back to an "overwrite" if that fails
		String msg;
		try 
		{
			// Any IOException from create, including a write failure after the file is created,
			// falls through to overwrite.
			msg = cmd_create(client, settings);
		}
		catch(IOException createIOE) 
		{
			msg = cmd_overwrite(client, settings);
		}
		
		return msg;
	}
	
	/**
	 * Process a "create" command; creates the file.
	 * @param client The <code>SFTPv3Client</code> to use.
	 * @param settings The <code>SFTPStepSettings</code> configured for this step.
	 * @return A status message
	 * @throws IOException
	 */
	private String cmd_create(SFTPv3Client client, SFTPStepSettings settings) throws IOException {
		String path = settings.getPath();
		String filename = settings.getFilename();
		String content = settings.getContent();

		// An existing file is truncated, so forcewrite leaves no old content behind.
		SFTPv3FileHandle handle = client.createFileTruncate(path + "/" + filename);
		byte[] bytes = content.getBytes();
		client.write(handle, 0, bytes, 0, bytes.length);
		client.closeFile(handle);
		
		return path + "/" + filename + " created.";
	}
	
	/**
	 * Process a "delete" command; removes the file.
	 * @param client The <code>SFTPv3Client</code> to use.
	 * @param settings The <code>SFTPStepSettings</code> configured for this step.
	 * @return A status message
	 * @throws IOException
	 */
	private String cmd_delete(SFTPv3Client client, SFTPStepSettings settings) throws IOException {
		String path = settings.getPath();
		String filename = settings.getFilename();

		try {
			client.rm(path + "/" + filename);
		}
		catch (IOException ioe) {
			// A failed delete is reported only in the returned message, so the step still
			// succeeds.
			return path + "/" + filename + " was not deleted!";
		}
		
		return path + "/" + filename + " deleted.";
	}

	@SuppressWarnings("unchecked")
	public ParameterList getParameters() {
		StringBuffer paramBuffer = new StringBuffer();
		// The trailing delimiter follows the last label as well; labels must match the keys read
		// in executeNodeLogic.
		paramBuffer.append(HOSTNAME).append(PARAM_DELIMITER)
			.append(USERNAME).append(PARAM_DELIMITER)
			.append(PASSWORD).append(PARAM_DELIMITER)
			.append(COMMAND).append(PARAM_DELIMITER)
			.append(PATH).append(PARAM_DELIMITER)
			.append(FILENAME).append(PARAM_DELIMITER)
			.append(CONTENT).append(PARAM_DELIMITER);
		
		return new ParameterList(paramBuffer.toString());
	}
	
	public void initialize (TestCase test, Element node) throws TestDefException {
		log.debug("Trilead step initialize: start");
	}
}
