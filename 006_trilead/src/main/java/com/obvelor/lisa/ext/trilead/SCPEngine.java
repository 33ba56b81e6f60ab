/*
 * Runs a single SCP get or put for a test step over a Trilead SSH connection obtained from
 * TrileadConnectionFactory. execute resolves connection and step settings from TestExec state,
 * builds an SCPClient on the connection and dispatches on the command name. The result is either
 * the downloaded text, a local-directory message or a put confirmation. Timestamps taken after
 * each stage become durations that are reported as events in the finally block. The invalidate
 * flag passed to cleanupConnection is cleared only once a command has returned normally.
 */
package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SCPClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SCPEngine {
	private static Log log = LogFactory.getLog(SFTPEngine.class);

	/**
	 * Method executes scp command.
	 * 
	 * @param settings
	 * @param ts
	 * @return a resulted string if its get command or resulted string with success execution message
	 * @throws Exception
	 */
	public String execute(SFTPStepSettings settings, TestExec ts) throws Exception {
		long lExecuteStart   = System.currentTimeMillis();
		long lConnectionDone = 0;
		long lClientDone     = 0;
		long lCommandDone    = 0;
		long lCleanupDone    = 0;

		String tsHostname = ts.parseInState(settings.getHostname());
		String tsUsername = ts.parseInState(settings.getUsername());
		String tsPassword = ts.parseInState(settings.getPassword());
		String tsAuth = ts.parseInState(settings.getAuth());
		String tsPrivateKey = ts.parseInState(settings.getPrivateKey());
		String tsPrivateKeyPass = ts.parseInState(settings.getPrivateKeyPass());
		
		Connection conn = null;
		SCPClient client = null;
		boolean invalidate = true;

		try {
			conn = TrileadConnectionFactory.getConnection(tsHostname, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
			lConnectionDone = System.currentTimeMillis();
	
			client = new SCPClient(conn);
			lClientDone = System.currentTimeMillis();

			String path = ts.parseInState(settings.getPath());
			String filename = ts.parseInState(settings.getFilename());
			String content = ts.parseInStateControlNesting(settings.getContent(), false);
			boolean saveToFile = settings.isSaveToFile();
			String localFilename = ts.parseInState(settings.getDestFile());
			String msg = "Attempting to " + settings.getCommand() + " path=(" + path + ")" +
					" file=(" + filename + ")";
				
			log.debug(msg);
				
			if (ts.getCurrentNode() != null) {
				ts.raiseEvent(22, 
					ts.getCurrentNode().getName(), msg);
			}
				
			String command = settings.getCommand();
			// Command names match case-insensitively. An unknown name throws a RuntimeException,
			// which the catch wraps into TestRunException.
			if (command.equalsIgnoreCase("get")) {
				msg = cmd_get(client, path, filename, saveToFile, localFilename);
			} else if (command.equalsIgnoreCase("put")) {
				msg = cmd_put(client, path, filename, content);
			} else {
				log.error("Unknown SCP command: " + command);
				throw new RuntimeException("Unknown SCP command: " + command);
			}
			lCommandDone = System.currentTimeMillis();
			invalidate = false;
			return msg;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new TestRunException(e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, with conn still null if getConnection threw.
			TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, invalidate);
			lCleanupDone = System.currentTimeMillis();

			// Each duration is the difference between consecutive stage timestamps. For example, a
			// start at 1000 and a connection stamp at 1250 give 250 ms for the connection.
			long lConnection = (lConnectionDone-lExecuteStart); // Time to create connection
			long lClient     = (lClientDone-lConnectionDone);   // Time to create client
			long lCommand    = (lCommandDone-lClientDone);      // Time to perform command
			long lCleanup    = (lCleanupDone-lCommandDone);     // Time to cleanup

			// Timing events are sent only when a current node exists, since the command-time event
			// uses that node's name.
			if (ts.getCurrentNode() != null) {
				ts.raiseEvent(21, "SSH Connection Time", lConnection+"");
				ts.raiseEvent(21, "SFTP Client Creation Time", lClient+"");
				ts.raiseEvent(18, ts.getCurrentNode().getName(), lCommand+"");
				ts.raiseEvent(21, "SFTP Client Cleanup Time", lCleanup+"");
			}
		}
	}

	private String cmd_get(SCPClient client, String path,
			String filenames, boolean saveToDir, String localDir) throws IOException {
		// filenames may list several names separated by commas. With path /data and filenames a,b,
		// the qualified names become /data/a and /data/b.
		String[] fileNameArray = filenames.split(",");
		String[] qualifiedFileNames = new String[fileNameArray.length];
		int i = 0;
		for (String fileName : fileNameArray) {
			qualifiedFileNames[i] = path + "/" + fileName;
			i++;
		}

		// The local directory is created only when the files are saved to it.
		File dir = saveToDir ? new File(localDir) : null;
		if (saveToDir && !dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("Cannot create dir's or dir with the given path : " + path);
			}
		}
		
		if (saveToDir) {
			// When saving, all qualified names go to one get call into localDir, and the step
			// result is only a status line, not the file contents.
			client.get(qualifiedFileNames, localDir);
			return "Local directory: " + localDir + " written.";
		}

		ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
		// Without saving, the unsplit filenames string is joined to path and fetched into memory.
		// toString then decodes it with the platform default charset.
		client.get(path + "/" + filenames, fileOut);
		return fileOut.toString();
	}

	private String cmd_put(SCPClient client, String path, String filename,
			String content) throws IOException {
		// Content is encoded with the platform default charset and sent as filename inside the
		// remote directory path.
		client.put(content.getBytes(), filename, path);
		return path + "/" + filename + " put.";
	}

}
