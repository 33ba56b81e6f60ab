package com.obvelor.lisa.ext.trilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.trilead.ssh2.Connection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class SSHStepTest {

	@Before
	public void sshServer() {
		TestServers.assumeUp(22);
	}

	private static TestExec run(SSHStep step, String user, String auth, String command) throws Exception {
		step.setHostname("{{host}}");
		step.setUsername(user);
		step.setPassword(TestServers.PASSWORD);
		step.setAuth(auth);
		step.setMode(SSHStep.NON_INTERACTIVE_MODE);
		step.setCommand(command);
		TestExec ts = new TestExec(new TestCase("ssh"));
		ts.setStateValue("host", TestServers.HOST);
		ts.executeNode(step);
		return ts;
	}

	@Test
	public void passwordLoginRunsTheCommandAndKeepsItsOutputInState() throws Exception {
		SSHStep step = new SSHStep();
		step.setName("ssh1");
		TestExec ts = run(step, TestServers.USER, TrileadConnectionFactory.AUTH_PASSWORD, "echo hello; echo note >&2");

		assertEquals("hello\n", ts.getLastResponse());
		assertEquals("hello\n", ts.getStateValue("lisa.ssh1.stdout"));
		assertEquals("note\n", ts.getStateValue("lisa.ssh1.stderr"));
		assertEquals(0, ts.getStateValue("lisa.ssh1.exitstatus"));
		assertEquals(0, ts.getStateValue("ssh.last.exitstatus"));
		assertNull(ts.getNextNode());
	}

	@Test
	public void keyLoginWithAPemKey() throws Exception {
		Assume.assumeTrue("key " + TestServers.KEY_FILE + " not readable", Files.isReadable(Paths.get(TestServers.KEY_FILE)));
		SSHStep step = new SSHStep();
		step.setName("ssh2");
		step.setPrivateKey(new String(Files.readAllBytes(Paths.get(TestServers.KEY_FILE))));
		TestExec ts = run(step, TestServers.USER, TrileadConnectionFactory.AUTH_PUBLIC_KEY, "whoami");

		assertEquals(TestServers.USER + "\n", ts.getLastResponse());
	}

	@Test
	public void aFailingCommandAnswersWithItsErrorOutputAndStatusAfterKeyboardLogin() throws Exception {
		SSHStep step = new SSHStep();
		step.setName("ssh3");
		TestExec ts = run(step, TestServers.USER, TrileadConnectionFactory.AUTH_KEYBOARD, "echo part; echo bad >&2; exit 3");

		assertEquals("bad\n", ts.getLastResponse());
		assertEquals("part\n", ts.getStateValue("lisa.ssh3.stdout"));
		assertEquals(3, ts.getStateValue("lisa.ssh3.exitstatus"));
		assertEquals(3, ts.getStateValue("ssh.last.exitstatus"));
		assertNull(ts.getNextNode());
	}

	@Test
	public void aFailedLoginGoesToTheErrorNode() throws Exception {
		SSHStep step = new SSHStep();
		step.setName("ssh4");
		step.setErrorNode("onError");
		TestExec ts = run(step, "nosuchuser", TrileadConnectionFactory.AUTH_PASSWORD, "true");

		assertEquals("onError", ts.getNextNode());
		assertTrue(String.valueOf(ts.getLastResponse()), String.valueOf(ts.getLastResponse()).contains("Authentication failed"));
	}

	/** A server whose host key is not in the user's known_hosts file gets no login (a pool key no other case uses). */
	@Test(expected = TestRunException.class)
	public void aHostKeyNotInKnownHostsIsRefused() throws Exception {
		String home = System.getProperty("user.home");
		Path dir = Files.createTempDirectory("home");
		Files.createFile(Files.createDirectory(dir.resolve(".ssh")).resolve("known_hosts"));
		System.setProperty("user.home", dir.toString());
		try {
			TrileadConnectionFactory.getConnection("localhost", TestServers.USER, TestServers.PASSWORD, TrileadConnectionFactory.AUTH_PASSWORD, null, null);
		} finally {
			System.setProperty("user.home", home);
		}
	}

	private static FutureTask<Connection> connect(String host, String auth) {
		FutureTask<Connection> task = new FutureTask<Connection>(
				() -> TrileadConnectionFactory.getConnection(host, TestServers.USER, TestServers.PASSWORD, auth, null, null));
		Thread t = new Thread(task, "connect " + host);
		t.setDaemon(true);
		t.start();
		return task;
	}

	/**
	 * All five connections of one host's pool are in use: a sixth caller waits for one, a caller for
	 * another host is served meanwhile, and the waiting caller gets the connection that is freed.
	 */
	@Test(timeout = 120000)
	public void aFullPoolMakesOnlyItsOwnCallersWait() throws Exception {
		String auth = TrileadConnectionFactory.AUTH_KEYBOARD;
		List<Connection> held = new ArrayList<Connection>();
		FutureTask<Connection> waiting = null;
		try {
			for (int i = 0; i < 5; i++) {
				held.add(TrileadConnectionFactory.getConnection("localhost", TestServers.USER, TestServers.PASSWORD, auth, null, null));
			}
			waiting = connect("localhost", auth);
			Thread.sleep(500);
			assertFalse(waiting.isDone());

			String otherAuth = TrileadConnectionFactory.AUTH_PASSWORD;
			Connection other = connect(TestServers.HOST, otherAuth).get(30, TimeUnit.SECONDS);
			assertNotNull(other);
			TrileadConnectionFactory.cleanupConnection(other, TestServers.HOST, TestServers.USER, otherAuth, false);

			TrileadConnectionFactory.cleanupConnection(held.get(0), "localhost", TestServers.USER, auth, false);
			assertSame(held.remove(0), waiting.get(30, TimeUnit.SECONDS));
		} finally {
			for (Connection c : held) {
				TrileadConnectionFactory.cleanupConnection(c, "localhost", TestServers.USER, auth, true);
			}
			if (waiting != null) {
				TrileadConnectionFactory.cleanupConnection(waiting.get(30, TimeUnit.SECONDS), "localhost", TestServers.USER, auth, true);
			}
		}
	}
}
