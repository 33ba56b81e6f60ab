package com.obvelor.lisa.ext.trilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;

import java.nio.file.Files;
import java.nio.file.Paths;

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
}
