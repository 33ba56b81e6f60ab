/*
 * Runs one file command against an FTP server for a test step. execute resolves every setting
 * through the TestExec state, then opens a connection, logs in and changes to the configured path.
 * It then dispatches on the command name to one cmd_ helper, whose returned string becomes the
 * step result: an XML listing for ls, the file text for read, and a short status message for the
 * write and delete commands. The write commands stage the content in a local file named after the
 * remote file and then upload it. A failure inside the connection block is logged and rethrown as
 * a TestRunException, and the connection is closed whenever the client object exists.
 */
package com.obvelor.lisa.ext.trilead;

import com.amoebacode.ftp.FTPClient;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTPEngine {

	private static Log log = LogFactory.getLog(FTPEngine.class); 

	/**
	 * Method executes ftp command.
	 * 
	 * @param settings
	 * @param ts
	 * @return a resulted string if its ls or read command or resulted string with success execution message
	 * @throws Exception
	 */
	public String execute(SFTPStepSettings settings, TestExec ts) throws Exception {

		String tsHostname = ts.parseInState(settings.getHostname());
		// The port is parsed before the try block, so a non-numeric port throws
		// NumberFormatException directly instead of being wrapped in TestRunException.
		Integer tsPort = Integer.parseInt(ts.parseInState(settings.getPort()));
		String tsUsername = ts.parseInState(settings.getUsername());
		String tsPassword = ts.parseInState(settings.getPassword());
		String path = ts.parseInState(settings.getPath());
		String filename = ts.parseInState(settings.getFilename());
		String content = ts.parseInStateControlNesting(settings.getContent(), false);
		boolean saveToFile = settings.isSaveToFile();
		String localFilename = ts.parseInState(settings.getDestFile());
		
		FTPClient ftpClient = null;
		
		try {
			ftpClient = new FTPClient();
			ftpClient.openConnection(tsHostname, tsPort);
			ftpClient.login(tsUsername, tsPassword);
			ftpClient.changeDirectory(path);

			String msg = "Attempting to " + settings.getCommand() + " path=(" + path + ")" +
				" file=(" + filename + ")";
			
			log.debug(msg);
			
			// The start event is raised only when a current node exists, because its name is
			// passed as the event source.
			if (ts.getCurrentNode() != null) {
				ts.raiseEvent(22, 
						ts.getCurrentNode().getName(), msg);
			}
			
			String command = settings.getCommand();
			// Names match case-insensitively, so LS or Read pick the same branch. Any other name
			// throws, and the catch below wraps it.
			if (command.equalsIgnoreCase("ls")) {
				msg = cmd_ls(ftpClient, path);
			} else if (command.equalsIgnoreCase("read")) {
				msg = cmd_read(ftpClient, path, filename, saveToFile, localFilename);
			} else if (command.equalsIgnoreCase("overwrite")) {
				msg = cmd_overwrite(ftpClient, path, filename, content);
			} else if (command.equalsIgnoreCase("forcewrite")) {
				msg = cmd_forcewrite(ftpClient, path, filename, content);
			} else if (command.equalsIgnoreCase("create")) {
				msg = cmd_create(ftpClient, path, filename, content);
			} else if (command.equalsIgnoreCase("delete")) {
				msg = cmd_delete(ftpClient, path, filename);
			} else {
				log.error("Unknown SFTP command: " + command);
				throw new RuntimeException("Unknown SFTP command: " + command);
			}
			return msg;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new TestRunException(e.getMessage(), e);
		} finally {
			// Closing runs even when openConnection or login failed, as long as the client object
			// was built.
			if (ftpClient != null) {
				ftpClient.closeConnection();
			}
		}
	}
	
	private String cmd_ls(FTPClient ftpClient, String path) throws Exception {
		StringBuffer sbFiles = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sbFiles.append("<directory path=\"" + ftpClient.getCurrentDirectory() + "\">\n");
		String[] names = ftpClient.getNameArray();
		for (int i = 0; i < names.length; i++) {
			sbFiles.append("  <file>"+ names[i] + "</file>\n");
		}
		sbFiles.append("</directory>");
		
		return sbFiles.toString();

	}

	private String cmd_read(FTPClient ftpClient, String path, String filename, boolean saveToFile, String localFilename) throws Exception {
		StringBuffer sbFile = new StringBuffer();
		String serverPath = path + filename;
		String localPath = filename;
		// The download is written to a local file named exactly like the remote file, relative to
		// the working directory. That file is deleted once it has been read.
		ftpClient.downloadFile(serverPath, localPath);
		
		File resultFile = new File(localPath);
		BufferedReader in = new BufferedReader(new FileReader(resultFile));
	    String line = null;
	    while ((line = in.readLine()) != null) {
	    	sbFile.append(line);
	    	// Each line is re-terminated with the platform line separator. CRLF endings therefore
	    	// come back as local endings, and the last line always gains a separator.
	    	sbFile.append(System.getProperty("line.separator"));
	    }
	    in.close();
	    resultFile.delete();
	    
	    return sbFile.toString();
	}

	/**
	 * overwrite, forcewrite and create all delegate to commonWrite and differ only in the message
	 * they return.
	 */
	private String cmd_overwrite(FTPClient ftpClient, String path, String filename, String content) throws Exception {
		
		this.commonWrite(ftpClient, path, filename, content);
		
		return path + "/" + filename + " overwritten.";
	}

	private String cmd_forcewrite(FTPClient ftpClient, String path, String filename, String content) throws Exception {

		this.commonWrite(ftpClient, path, filename, content);
		
		return path + "/" + filename + " written.";
	}

	private String cmd_create(FTPClient ftpClient, String path, String filename, String content) throws Exception {
		
		this.commonWrite(ftpClient, path, filename, content);
		
		return path + "/" + filename + " created.";
	}

	private String cmd_delete(FTPClient ftpClient, String path, String filename) throws Exception {

		ftpClient.deleteFile(filename);
		
		return path + "/" + filename + " deleted.";
	}
	
	/**
	 * Writes the content to a local file named after the remote file, using FileWriter's default
	 * charset, then uploads it to path + filename. The writer is closed before uploadFile runs, so
	 * the upload sees every byte.
	 */
	private void commonWrite(FTPClient ftpClient, String path, String filename, String content) throws Exception {
		String serverPath = path + filename;
		String localPath = filename;
		
		FileWriter out = new FileWriter(localPath);
		out.write(content);
		out.flush();
		out.close();
		ftpClient.uploadFile(serverPath, localPath);
	}
}
