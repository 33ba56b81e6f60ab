/*
 * Runs one SFTP file command for a test step over a Trilead SSH connection from
 * TrileadConnectionFactory. execute resolves settings from TestExec state, opens an SFTPv3Client
 * on the connection and dispatches on the command name to a cmd_ helper. That helper's string
 * becomes the step result: an XML directory listing for ls, file text or a saved-file notice for
 * read, and status messages for the write and delete commands. Stage timestamps become durations
 * reported as events in finally. There the client is closed before the connection goes to
 * cleanupConnection, together with a flag saying whether the command finished. Failures are logged
 * and rethrown as TestRunException.
 */
package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SFTPv3Client;
import com.trilead.ssh2.SFTPv3DirectoryEntry;
import com.trilead.ssh2.SFTPv3FileHandle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SFTPEngine {

	private static Log log = LogFactory.getLog(SFTPEngine.class);

	/**
	 * Method executes sftp command.
	 * 
	 * @param settings
	 * @param ts
	 * @return a resulted string if its ls or read command or resulted string with success execution message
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
		SFTPv3Client client = null;
		// Cleared only after a command returns normally, so an exception leaves it true for
		// cleanupConnection.
		boolean invalidate = true;

		try {
			conn = TrileadConnectionFactory.getConnection(tsHostname, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
			lConnectionDone = System.currentTimeMillis();
	
			client = new SFTPv3Client(conn);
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
			if (command.equalsIgnoreCase("ls")) {
				msg = cmd_ls(client, path);
			} else if (command.equalsIgnoreCase("read")) {
				msg = cmd_read(client, path, filename, saveToFile, localFilename);
			} else if (command.equalsIgnoreCase("overwrite")) {
				msg = cmd_overwrite(client, path, filename, content);
			} else if (command.equalsIgnoreCase("forcewrite")) {
				msg = cmd_forcewrite(client, path, filename, content);
			} else if (command.equalsIgnoreCase("create")) {
				msg = cmd_create(client, path, filename, content);
			} else if (command.equalsIgnoreCase("delete")) {
				msg = cmd_delete(client, path, filename);
			} else {
				log.error("Unknown SFTP command: " + command);
				throw new RuntimeException("Unknown SFTP command: " + command);
			}
			lCommandDone = System.currentTimeMillis();
			invalidate = false;
			return msg;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new TestRunException(e.getMessage(), e);
		} finally {
			// The SFTP client runs over conn, so it is closed before the connection is handed to
			// cleanup.
			if (client != null) {
				client.close();
			}
			TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, invalidate);
			lCleanupDone = System.currentTimeMillis();

			long lConnection = (lConnectionDone-lExecuteStart); // Time to create connection
			long lClient     = (lClientDone-lConnectionDone);   // Time to create client
			long lCommand    = (lCommandDone-lClientDone);      // Time to perform command
			long lCleanup    = (lCleanupDone-lCommandDone);     // Time to cleanup

			if (ts.getCurrentNode() != null) {
				ts.raiseEvent(21, "SSH Connection Time", lConnection+"");
				ts.raiseEvent(21, "SFTP Client Creation Time", lClient+"");
				ts.raiseEvent(18, ts.getCurrentNode().getName(), lCommand+"");
				ts.raiseEvent(21, "SFTP Client Cleanup Time", lCleanup+"");
			}
		}
	}

	/**
	 * Directory entries carry only their name. Other entries carry the access and modification
	 * times, both formatted and as raw seconds, plus the size, in the order the server listed
	 * them.
	 */
	private String cmd_ls(SFTPv3Client client, String path) throws IOException {
		StringBuffer sbFiles = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sbFiles.append("<directory path=\"" + path + "\">\n");
		
		Vector files = client.ls(path);
		for (int i = 0; i < files.size(); i++) {
			SFTPv3DirectoryEntry entry = (SFTPv3DirectoryEntry) files.get(i);
			// 0x4000 is the directory bit of the permission mode
			if ((entry.attributes.permissions.intValue() & 0x4000) != 0) {
				sbFiles.append("  <directory>" + entry.filename + "</directory>\n");
			} else {
				sbFiles.append("  <file atime=\""+ convertTime(entry.attributes.atime)+"\""
					+ 	" atime_long=\""+ entry.attributes.atime +"\""
					+ 	" mtime=\""+ convertTime(entry.attributes.mtime)+"\""
					+ " mtime_long=\""+ entry.attributes.mtime +"\""
					+ " size=\""+ entry.attributes.size +"\""+ ">"
					+ entry.filename + "</file>\n");
			}
		}
		sbFiles.append("</directory>");
		
		return sbFiles.toString();
	}

	private String cmd_read(SFTPv3Client client, String path, String filename, boolean saveToFile, String localFilename) throws IOException {
		StringBuffer sbFile = new StringBuffer();

		// The file is read in 32768-byte chunks at a growing offset, and a read returning -1 or
		// fewer bytes than the buffer ends the loop. A 70000-byte file gives reads of 32768, 32768
		// and 4464, and the short third read stops the loop. A file of exactly 65536 bytes takes a
		// third read that returns -1.
		byte [] dst = new byte[32768];
		int fileOffset = 0;
		int len = 0;
		
		SFTPv3FileHandle handle = client.openFileRO(path + "/" + filename);
		FileOutputStream out = null;
		// The local output file is opened only when saving. In that case the bytes go to the file,
		// and the returned text holds just the written notice.
		if (saveToFile) {
			out = new FileOutputStream(localFilename);
		}
		while (len != -1) {
			len = client.read(handle, fileOffset, dst, 0, 32768);
			if (len == -1) {
				break;
			}
			fileOffset += len;
			log.debug("Just read " + len + " bytes over SFTP");
			// A short chunk is copied into an exactly sized array, so leftover bytes in dst from
			// the previous read are neither written nor appended.
			if (len < 32768 && len != -1) {
				byte [] temp = new byte[len];
				System.arraycopy(dst, 0, temp, 0, len);
				
				if (saveToFile) {
					out.write(temp);
				}
				else {
					// Chunks are decoded to text with the platform default charset.
					sbFile.append(new String(temp));
				}
			} else {
				if (saveToFile) {
					out.write(dst);
				}
				else {
					sbFile.append(new String(dst));
				}
			}
			if (len < 32768) { 
				break;
			}
		}
		client.closeFile(handle);
		if (saveToFile) {
			out.flush();
			out.close();
			sbFile.append("Local file: " + localFilename + " written.");
		}
		return sbFile.toString();
	}

	private String cmd_overwrite(SFTPv3Client client, String path, String filename,
			String content) throws IOException {
		SFTPv3FileHandle handle = client.openFileRW(path + "/" + filename);
		byte[] data = content.getBytes();
		client.write(handle, 0, data, 0, data.length);
		client.closeFile(handle);
		return path + "/" + filename + " overwritten.";
	}

	/**
	 * Tries create first, which truncates an existing file; any IOException falls back to
	 * overwrite.
	 */
	private String cmd_forcewrite(SFTPv3Client client, String path, String filename,
			String content) throws IOException {
		String msg;
		try {
			msg = cmd_create(client, path, filename, content);			
		} catch (IOException createIOE) {
			// If the overwrite also fails, its IOException propagates and the create failure is
			// dropped.
			msg = cmd_overwrite(client, path, filename, content);
		}
		return msg;
	}

	private String cmd_create(SFTPv3Client client, String path, String filename,
			String content) throws IOException {
		// createFileTruncate creates the file or empties an existing one before the write, so the
		// file ends up holding exactly the new content.
		SFTPv3FileHandle handle = client.createFileTruncate(path + "/" + filename);
		byte[] data = content.getBytes();
		client.write(handle, 0, data, 0, data.length);
		client.closeFile(handle);
		return path + "/" + filename + " created.";
	}

	private String cmd_delete(SFTPv3Client client, String path, String filename) throws IOException {
		// An IOException from rm becomes a not-deleted message. The step still completes, and the
		// connection is not flagged for invalidation.
		try {
			client.rm(path + "/" + filename);
		} catch (IOException ioe) {
			return path + "/" + filename + " was not deleted!";
		}
		return path + "/" + filename + " deleted.";
	}

	/**
	 * Convert a given time in seconds to human readable
	 * time using default time format.
	 * @param l time in seconds
	 * @return
	 */
	private String convertTime(Long l) {
		// Seconds are scaled to milliseconds for Date, so 90 becomes 90000 ms past the epoch,
		// shown in the default time zone. Unboxing means a null value throws NullPointerException.
		return new Date(l * 1000).toString();
	}
	
}
