package com.obvelor.lisa.ext.trilead;

import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.test.TestCase;

import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SFTP/SCP/FTP step's editor as the host shows it, on the display SSHStepEditorTest sets up. */
public class SFTPStepEditorTest {

	@BeforeClass
	public static void display() throws Exception {
		// The editor needs a display; this setup skips the class when no X server can be found.
		SSHStepEditorTest.display();
	}

	/**
	 * Reads a private field by name, so renaming the field breaks the test.
	 */
	private static JComboBox<?> box(SFTPStepEditor editor, String name) throws Exception {
		Field f = SFTPStepEditor.class.getDeclaredField(name);
		f.setAccessible(true);
		return (JComboBox<?>) f.get(editor);
	}

	@Test
	public void ftpChosenAfterScpTakesItsCommandFromTheFtpSftpBox() throws Exception {
		SFTPStepSettings s = new SFTPStepSettings();
		s.setProtocol(SFTPStep.PROTOCOL_SFTP);
		s.setHostname("{{host}}");
		s.setCommand("ls");
		SFTPStep step = new SFTPStep();
		step.setName("sftp");
		step.setSettings(s);
		TestCase tc = new TestCase("editor");
		tc.addNode(step);
		TestCaseInfo tci = new TestCaseInfo();
		tci.initFromTestCase(tc);
		final SFTPStepEditor editor = new SFTPStepEditor();
		editor.setController(tci.findNode(step.getName()));
		SwingUtilities.invokeAndWait(editor::display);

		final JComboBox<?> protocol = box(editor, "protocolCB");
		// SCP and then FTP in a single task on the event thread; the case under test is switching
		// to FTP away from SCP.
		SwingUtilities.invokeAndWait(() -> {
			protocol.setSelectedItem(SFTPStep.PROTOCOL_SCP);
			protocol.setSelectedItem(SFTPStep.PROTOCOL_FTP);
		});
		assertTrue("the FTP/SFTP command box is enabled for FTP", box(editor, "sftpCommandCB").isEnabled());
	}
}
