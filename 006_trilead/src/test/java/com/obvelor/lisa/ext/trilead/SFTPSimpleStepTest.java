package com.obvelor.lisa.ext.trilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.CustJavaNodeInterface;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;

import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Element;

public class SFTPSimpleStepTest {

	/** The host's node for a custom Java step: runs its logic with the step's parameters. */
	private static String run(final CustJavaNodeInterface step, String command, String filename, String content)
			throws Exception {
		// Starts from the step's own parameter map. The host is given as "{{host}}" and is
		// expanded from state.
		final Map<String, String> params = step.getParameters().getAllKeyValuePairs();
		params.put(SFTPSimpleStep.HOSTNAME, "{{host}}");
		params.put(SFTPSimpleStep.USERNAME, TestServers.USER);
		params.put(SFTPSimpleStep.PASSWORD, TestServers.PASSWORD);
		params.put(SFTPSimpleStep.COMMAND, command);
		params.put(SFTPSimpleStep.PATH, TestServers.DIR);
		params.put(SFTPSimpleStep.FILENAME, filename);
		params.put(SFTPSimpleStep.CONTENT, content);
		TestExec ts = new TestExec(new TestCase("simple"));
		ts.setStateValue("host", TestServers.HOST);
		// Wraps the step in a node so it runs through executeNode as the host would run it; the
		// step's result becomes the last response.
		TestNode node = new TestNode() {
			public void initialize(TestCase test, Element e) { }
			public String getTypeName() { return "Custom Java"; }
			protected void execute(TestExec t) throws TestRunException {
				t.setLastResponse(step.executeNodeLogic(t, params));
			}
		};
		node.setName("simple");
		ts.executeNode(node);
		return (String) ts.getLastResponse();
	}

	@Test
	public void executeNodeLogicWritesReadsListsAndDeletes() throws Exception {
		TestServers.assumeUp(22);
		CustJavaNodeInterface step = new SFTPSimpleStep();
		// The timestamp keeps file names apart between runs that share the server directory.
		String file = "simple-" + System.nanoTime() + ".txt";
		// Order matters: read, ls and delete each need the file that create made.
		assertEquals(TestServers.DIR + "/" + file + " created.", run(step, "create", file, "simple"));
		assertEquals("simple", run(step, "read", file, ""));
		assertTrue(run(step, "ls", "", "").contains("<file>" + file + "</file>"));
		assertEquals(TestServers.DIR + "/" + file + " deleted.", run(step, "delete", file, ""));
	}
}
