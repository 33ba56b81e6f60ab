package com.obvelor.lisa.ext.trilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SFTPStepTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own file name.
	 */
	private final String file = "trilead-" + System.nanoTime() + ".txt";

	/** Runs one command through an SFTPStep as the host does and returns the step's response. */
	private static String run(String protocol, String command, String path, String filename, String content,
			boolean saveToFile, String destFile) throws Exception {
		SFTPStepSettings s = new SFTPStepSettings();
		s.setProtocol(protocol);
		s.setHostname("{{host}}");
		s.setPort(TestServers.FTP_PORT);
		s.setUsername(TestServers.USER);
		s.setPassword(TestServers.PASSWORD);
		s.setAuth(TrileadConnectionFactory.AUTH_PASSWORD);
		s.setCommand(command);
		s.setPath(path);
		s.setFilename(filename);
		s.setContent(content);
		s.setSaveToFile(saveToFile);
		s.setDestFile(destFile);
		SFTPStep step = new SFTPStep();
		step.setName("sftp");
		step.setSettings(s);
		TestExec ts = new TestExec(new TestCase("sftp"));
		ts.setStateValue("host", TestServers.HOST);
		ts.executeNode(step);
		return (String) ts.getLastResponse();
	}

	/**
	 * Uses this instance's file and does not save a local copy.
	 */
	private String run(String protocol, String command, String path, String content) throws Exception {
		return run(protocol, command, path, file, content, false, "");
	}

	/** The file names of an ls answer, which must be well-formed XML. */
	private static String lsFiles(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		NodeList files = doc.getElementsByTagName("file");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < files.getLength(); i++) {
			sb.append(files.item(i).getTextContent()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void sftpCommands() throws Exception {
		TestServers.assumeUp(22);
		String dir = TestServers.DIR;
		assertEquals(dir + "/" + file + " created.", run("SFTP", "create", dir, "first version"));
		assertEquals("first version", run("SFTP", "read", dir, null));
		assertTrue(lsFiles(run("SFTP", "ls", dir, null)).contains(file + "\n"));
		// "FIRST" over "first version" gives "FIRST version": overwrite replaces only as many
		// characters as it writes.
		run("SFTP", "overwrite", dir, "FIRST");
		assertEquals("FIRST version", run("SFTP", "read", dir, null));
		// forcewrite replaces the whole content.
		run("SFTP", "forcewrite", dir, "second");
		assertEquals("second", run("SFTP", "read", dir, null));
		File local = new File(tmp.getRoot(), "copy.txt");
		// With saveToFile set, the read is also written to destFile.
		run("SFTP", "read", dir, file, null, true, local.getPath());
		assertEquals("second", new String(Files.readAllBytes(local.toPath())));
		assertEquals(dir + "/" + file + " deleted.", run("SFTP", "delete", dir, null));
		assertFalse(lsFiles(run("SFTP", "ls", dir, null)).contains(file + "\n"));
		// Deleting a file that no longer exists gives this message rather than an error.
		assertEquals(dir + "/" + file + " was not deleted!", run("SFTP", "delete", dir, null));
	}

	@Test
	public void scpPutAndGet() throws Exception {
		TestServers.assumeUp(22);
		String dir = TestServers.DIR;
		try {
			assertEquals(dir + "/" + file + " put.", run("SCP", "put", dir, "over scp"));
			assertEquals("over scp", run("SCP", "get", dir, null));
			File into = new File(tmp.getRoot(), "got");
			// For SCP, destFile is a directory; the file lands in it under its own name.
			run("SCP", "get", dir, file, null, true, into.getPath());
			assertEquals("over scp", new String(Files.readAllBytes(new File(into, file).toPath())));
		} finally {
			run("SFTP", "delete", dir, null);
		}
	}

	@Test
	public void ftpCommands() throws Exception {
		TestServers.assumeUp(Integer.parseInt(TestServers.FTP_PORT));
		String dir = TestServers.DIR + "/";
		// FTP reads end every line with the platform line separator; "a\nb" comes back as "a",
		// separator, "b", separator.
		String nl = System.getProperty("line.separator");
		try {
			run("FTP", "create", dir, "first version");
			assertEquals("first version" + nl, run("FTP", "read", dir, null));
			assertTrue(lsFiles(run("FTP", "ls", dir, null)).contains(file + "\n"));
			// Unlike SFTP, overwrite here leaves nothing of "first version" behind.
			run("FTP", "overwrite", dir, "a\nb");
			assertEquals("a" + nl + "b" + nl, run("FTP", "read", dir, null));
			run("FTP", "forcewrite", dir, "third");
			assertEquals("third" + nl, run("FTP", "read", dir, null));
			run("FTP", "delete", dir, null);
			assertFalse(lsFiles(run("FTP", "ls", dir, null)).contains(file + "\n"));
		} finally {
			// FTPEngine writes its upload copy under the file's name in the working directory
			new File(file).delete();
		}
	}
}
