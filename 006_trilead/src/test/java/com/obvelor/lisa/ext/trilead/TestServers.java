package com.obvelor.lisa.ext.trilead;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Assume;

/**
 * Where the servers .ci/run starts are: a system property (trilead.host, ...), else the environment
 * (TRILEAD_HOST, ...), else the values .ci/run sets up.
 */
final class TestServers {

	/**
	 * A system property wins over the environment, and the environment wins over these defaults.
	 */
	static final String HOST = get("trilead.host", "127.0.0.1");
	static final String USER = get("trilead.user", "lisatest");
	static final String PASSWORD = get("trilead.password", "lisatest");
	static final String KEY_FILE = get("trilead.key", "/home/lisatest/.ssh/id_rsa");
	static final String FTP_PORT = get("trilead.ftp.port", "2121");
	/** A directory on the server that USER may write. */
	static final String DIR = get("trilead.dir", "/home/lisatest");

	private static String get(String prop, String def) {
		String v = System.getProperty(prop);
		if (v == null) {
			// For example, "trilead.ftp.port" is looked up as TRILEAD_FTP_PORT: the name is
			// upper-cased and dots become underscores.
			v = System.getenv(prop.toUpperCase().replace('.', '_'));
		}
		return v != null ? v : def;
	}

	/** Skips the test when nothing listens on the port. */
	static void assumeUp(int port) {
		try (Socket s = new Socket()) {
			// The two-second timeout keeps a host that does not answer from stalling the test run.
			s.connect(new InetSocketAddress(HOST, port), 2000);
		} catch (IOException e) {
			// This marks the test as skipped, not failed.
			Assume.assumeNoException("no server on " + HOST + ":" + port, e);
		}
	}
}
