package com.obvelor.lisa.ext.trilead;

/**
 * Outcome of one non-interactive SSH command: what it wrote to stdout and stderr, and its exit
 * status (null when the server sent none).
 */
public class SSHResult {

	private String stdout;
	private String stderr;
	/**
	 * An Integer rather than an int, so null for "no status sent" stays apart from status 0.
	 */
	private Integer exitStatus;

	public String getStdout() { return stdout; }
	public void setStdout(String stdout) { this.stdout = stdout; }

	public String getStderr() { return stderr; }
	public void setStderr(String stderr) { this.stderr = stderr; }

	public Integer getExitStatus() { return exitStatus; }
	public void setExitStatus(Integer exitStatus) { this.exitStatus = exitStatus; }
}
