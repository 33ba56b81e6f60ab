package com.obvelor.lisa.ext.trilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.ext.trilead.xterm.XtermUI;
import com.obvelor.lisa.test.TestCase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSH step's editor as the host shows it: on the X display named by DISPLAY (an Xvfb is started
 * on it when no server is there, ending with this JVM), for a step of a test case the host has loaded.
 */
public class SSHStepEditorTest {

	@BeforeClass
	public static void display() throws Exception {
		String display = System.getenv("DISPLAY");
		Assume.assumeTrue("DISPLAY is set", display != null && display.matches(":\\d+"));
		File socket = new File("/tmp/.X11-unix/X" + display.substring(1));
		if (!socket.exists() && new File("/usr/bin/Xvfb").canExecute()) {
			// This JVM is the server's only client: the server ends when the JVM's connection closes.
			new ProcessBuilder("/usr/bin/Xvfb", display, "-terminate").redirectErrorStream(true).redirectOutput(new File("target/xvfb.log")).start();
		}
		for (int i = 0; i < 50 && !socket.exists(); i++) {
			Thread.sleep(100);
		}
		Assume.assumeTrue("X server on " + display, socket.exists());
	}

	private static SSHStepEditor editor(SSHStep step) throws Exception {
		TestCase tc = new TestCase("editor");
		tc.addNode(step);
		TestCaseInfo tci = new TestCaseInfo();
		tci.initFromTestCase(tc);
		tci.getLaunchState().put("host", TestServers.HOST);
		final SSHStepEditor editor = new SSHStepEditor();
		editor.setController(tci.findNode(step.getName()));
		SwingUtilities.invokeAndWait(editor::display);
		return editor;
	}

	private static SSHStep step(String mode) {
		SSHStep step = new SSHStep();
		step.setName("ssh");
		step.setHostname("{{host}}");
		step.setUsername(TestServers.USER);
		step.setPassword(TestServers.PASSWORD);
		step.setAuth(TrileadConnectionFactory.AUTH_PASSWORD);
		step.setMode(mode);
		return step;
	}

	private static <T extends Component> T find(Container in, Class<T> type, String text) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theTestCasesFailNodeOrATypedPropertyServesAsErrorNode() throws Exception {
		SSHStepEditor editor = editor(step(SSHStep.NON_INTERACTIVE_MODE));
		assertNull(editor.isEditorValid());

		SSHStep step = step(SSHStep.NON_INTERACTIVE_MODE);
		step.setErrorNode("{{onError}}");
		assertNull(editor(step).isEditorValid());
	}

	@Test(timeout = 60000)
	public void testTerminalCommandShowsTheCommandsOutput() throws Exception {
		TestServers.assumeUp(22);
		XtermUI term = terminal(editor(step(SSHStep.INTERACTIVE_MODE)), "Test Terminal Command");
		JTextArea screen = find(term, JTextArea.class, null);
		type(screen, "echo term$((6*7))\n");
		waitFor(screen, "term42");
		String shown = screen.getText();
		click(term, "Cancel and Close");
		assertTrue(shown, shown.contains("term42"));
	}

	/** Clicks the editor's button, then waits for the terminal it opens and its first prompt. */
	private static XtermUI terminal(SSHStepEditor editor, String button) throws Exception {
		SwingUtilities.invokeLater(() -> find(editor, AbstractButton.class, button).doClick());
		XtermUI term = null;
		while (term == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof XtermUI && w.isShowing()) {
					term = (XtermUI) w;
				}
			}
		}
		waitFor(find(term, JTextArea.class, null), "$ ");
		return term;
	}

	/** Waits until the screen shows the text, up to ten seconds. */
	private static void waitFor(JTextArea screen, String text) throws Exception {
		for (int i = 0; i < 100 && !screen.getText().contains(text); i++) {
			Thread.sleep(100);
		}
	}

	private static void type(JTextArea screen, String keys) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (char ch : keys.toCharArray()) {
				screen.dispatchEvent(new KeyEvent(screen, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
			}
		});
	}

	private static void click(XtermUI term, String button) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(term, AbstractButton.class, button).doClick());
	}

	/** Recording starts after part of a command is typed; the shell's echo of a backspace must not end the terminal. */
	@Test(timeout = 60000)
	public void aBackspaceAfterRecordingStartsMidCommandKeepsTheTerminalShowingOutput() throws Exception {
		TestServers.assumeUp(22);
		XtermUI term = terminal(editor(step(SSHStep.INTERACTIVE_MODE)), "Test Terminal Command");
		JTextArea screen = find(term, JTextArea.class, null);
		type(screen, "echo bs$((6*7))9");
		click(term, XtermUI.REC_START);
		type(screen, "\b\n");
		waitFor(screen, "\nbs42");
		String shown = screen.getText();
		click(term, "Cancel and Close");
		assertTrue(shown, shown.contains("\nbs42"));
	}

	/** The recorded commands and the prompts each waited for go into the step that is added, one a line. */
	@Test(timeout = 60000)
	public void addToTestCaseGivesTheNewStepTheRecordedCommandsAndPrompts() throws Exception {
		TestServers.assumeUp(22);
		SSHStepEditor editor = editor(step(SSHStep.INTERACTIVE_MODE));
		XtermUI term = terminal(editor, "Launch Terminal");
		JTextArea screen = find(term, JTextArea.class, null);
		String prompt = screen.getText().substring(screen.getText().lastIndexOf('\n') + 1).trim();
		type(screen, "echo rec1\n");
		waitFor(screen, "\nrec1\r\n" + prompt + " ");
		type(screen, "echo rec$((6*7))\n");
		waitFor(screen, "\nrec42\r\n" + prompt + " ");
		click(term, XtermUI.REC_STOP);
		click(term, "Add to Test Case and Close");

		TestNodeInfo added = ((TestNodeInfo) editor.getController()).getTestCaseInfo().findNode("New SSH Step");
		SSHStep step = (SSHStep) added.getAttribute(SSHStepController.SSH_STEP_KEY);
		assertEquals(SSHStep.INTERACTIVE_MODE, step.getMode());
		assertEquals("echo rec1\necho rec$((6*7))", step.getIntCommand());
		assertEquals(".*" + prompt + "\n.*" + prompt, step.getIntExpect());
	}
}
