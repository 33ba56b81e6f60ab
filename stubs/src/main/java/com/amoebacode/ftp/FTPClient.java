// Stand-in for the amoebacode FTP client (not served by any registry): the members FTPEngine calls, over commons-net.
package com.amoebacode.ftp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	public void openConnection(String host, int port) throws IOException {
		ftp.setConnectTimeout(30000);
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			ftp.disconnect();
			throw new IOException("FTP server refused connection: " + ftp.getReplyString());
		}
		ftp.setSoTimeout(30000);
	}

	public void login(String username, String password) throws IOException {
		check(ftp.login(username, password), "login " + username);
		ftp.enterLocalPassiveMode();
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE), "binary mode");
	}

	public void changeDirectory(String path) throws IOException {
		check(ftp.changeWorkingDirectory(path), "cd " + path);
	}

	public String getCurrentDirectory() throws IOException {
		String dir = ftp.printWorkingDirectory();
		check(dir != null, "pwd");
		return dir;
	}

	/** Names in the current directory. */
	public String[] getNameArray() throws IOException {
		String[] names = ftp.listNames();
		check(names != null, "list");
		return names;
	}

	public void downloadFile(String serverPath, String localPath) throws IOException {
		try (OutputStream out = new FileOutputStream(localPath)) {
			check(ftp.retrieveFile(serverPath, out), "get " + serverPath);
		}
	}

	public void uploadFile(String serverPath, String localPath) throws IOException {
		try (InputStream in = new FileInputStream(localPath)) {
			check(ftp.storeFile(serverPath, in), "put " + serverPath);
		}
	}

	public void deleteFile(String serverPath) throws IOException {
		check(ftp.deleteFile(serverPath), "delete " + serverPath);
	}

	public void closeConnection() throws IOException {
		if (ftp.isConnected()) {
			try {
				ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}

	private void check(boolean ok, String what) throws IOException {
		if (!ok) {
			throw new IOException("FTP " + what + " failed: " + ftp.getReplyString());
		}
	}
}
