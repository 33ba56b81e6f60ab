package com.obvelor.lisa.ext.trilead;

import java.io.Serializable;
import java.util.Objects;

/**
 * The settings of an SFTP/SCP/FTP step. Equal settings give equal hash codes, so connection pools
 * keyed by them are shared by steps with the same values.
 */
public class SFTPStepSettings implements Serializable {

	/**
	 * Kept fixed so serialized settings stay readable after compatible changes, such as adding a
	 * field.
	 */
	private static final long serialVersionUID = 1L;

	private String hostname;
	private String port;
	private String username;
	private String password;
	private String command;
	private String path;
	private String filename;
	private String content;
	private boolean saveToFile;
	private String destFile;
	private String protocol;
	private String auth;
	private String privateKey;
	private String privateKeyPass;

	public String getHostname() { return hostname; }
	public void setHostname(String hostname) { this.hostname = hostname; }

	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	public String getCommand() { return command; }
	public void setCommand(String command) { this.command = command; }

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }

	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public boolean isSaveToFile() { return saveToFile; }
	public void setSaveToFile(boolean saveToFile) { this.saveToFile = saveToFile; }

	public String getDestFile() { return destFile; }
	public void setDestFile(String destFile) { this.destFile = destFile; }

	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }

	public String getAuth() { return auth; }
	public void setAuth(String auth) { this.auth = auth; }

	public String getPrivateKey() { return privateKey; }
	public void setPrivateKey(String privateKey) { this.privateKey = privateKey; }

	public String getPrivateKeyPass() { return privateKeyPass; }
	public void setPrivateKeyPass(String privateKeyPass) { this.privateKeyPass = privateKeyPass; }

	/**
	 * Compares all fourteen fields, password and key included; null equals null. A new field must
	 * go into both equals and hashCode, or equal settings could hash apart and stop sharing a
	 * pool.
	 */
	public boolean equals(Object o) {
		if (this == o) { return true; }
		if (!(o instanceof SFTPStepSettings)) { return false; }
		SFTPStepSettings s = (SFTPStepSettings) o;
		return saveToFile == s.saveToFile && Objects.equals(hostname, s.hostname)
			&& Objects.equals(port, s.port) && Objects.equals(username, s.username)
			&& Objects.equals(password, s.password) && Objects.equals(command, s.command)
			&& Objects.equals(path, s.path) && Objects.equals(filename, s.filename)
			&& Objects.equals(content, s.content) && Objects.equals(destFile, s.destFile)
			&& Objects.equals(protocol, s.protocol) && Objects.equals(auth, s.auth)
			&& Objects.equals(privateKey, s.privateKey) && Objects.equals(privateKeyPass, s.privateKeyPass);
	}

	/**
	 * Same field list as equals; saveToFile is boxed by Objects.hash.
	 */
	public int hashCode() {
		return Objects.hash(hostname, port, username, password, command, path, filename, content,
			saveToFile, destFile, protocol, auth, privateKey, privateKeyPass);
	}
}
