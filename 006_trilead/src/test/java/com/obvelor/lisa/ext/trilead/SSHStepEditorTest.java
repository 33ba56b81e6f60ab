package com.obvelor.lisa.ext.trilead;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.editor.TestCaseInfo;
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
		// Only ":N" forms are accepted, so the socket path can be built from the number; ":99"
		// gives /tmp/.X11-unix/X99.
		Assume.assumeTrue("DISPLAY is set", display != null && display.matches(":\\d+"));
		File socket = new File("/tmp/.X11-unix/X" + display.substring(1));
		// Xvfb is started only when no server socket exists and the binary can be run; otherwise
		// the assumption below decides.
		if (!socket.exists() && new File("/usr/bin/Xvfb").canExecute()) {
			// This JVM is the server's only client: the server ends when the JVM's connection closes.
			new ProcessBuilder("/usr/bin/Xvfb", display, "-terminate").redirectErrorStream(true).redirectOutput(new File("target/xvfb.log")).start();
		}
		// Waits up to 50 × 100 ms = 5 s for the socket to appear.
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
		// The launch state holds the host, so "{{host}}" in the step resolves while it is being
		// edited.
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

	/**
	 * Searches depth first. The cast to AbstractButton happens only when text is non-null, so pass
	 * null for other types such as JTextArea.
	 */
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
		// The test expects null both with no error node and with one given as a property
		// reference.
		SSHStepEditor editor = editor(step(SSHStep.NON_INTERACTIVE_MODE));
		assertNull(editor.isEditorValid());

		SSHStep step = step(SSHStep.NON_INTERACTIVE_MODE);
		step.setErrorNode("{{onError}}");
		assertNull(editor(step).isEditorValid());
	}

	@Test(timeout = 60000)
	public void testTerminalCommandShowsTheCommandsOutput() throws Exception {
		TestServers.assumeUp(22);
		final SSHStepEditor editor = editor(step(SSHStep.INTERACTIVE_MODE));
		// invokeLater rather than invokeAndWait, so this thread is free to poll for the terminal
		// window while the click runs.
		SwingUtilities.invokeLater(() -> find(editor, AbstractButton.class, "Test Terminal Command").doClick());

		XtermUI term = null;
		// No bound of its own; the test's 60 s timeout ends it.
		while (term == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof XtermUI && w.isShowing()) {
					term = (XtermUI) w;
				}
			}
		}
		final JTextArea screen = find(term, JTextArea.class, null);
		SwingUtilities.invokeAndWait(() -> {
			// The shell expands $((6*7)) to 42, so "term42" can only come from the command's
			// output, not from the echoed input.
			for (char ch : "echo term$((6*7))\n".toCharArray()) {
				screen.dispatchEvent(new KeyEvent(screen, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
			}
		});
		// Waits up to 100 × 100 ms = 10 s for the output.
		for (int i = 0; i < 100 && !screen.getText().contains("term42"); i++) {
			Thread.sleep(100);
		}
		// The text is taken before the terminal is closed; the assertion comes after, so the
		// terminal is closed even when it fails.
		String shown = screen.getText();
		final XtermUI open = term;
		SwingUtilities.invokeAndWait(() -> find(open, AbstractButton.class, "Cancel and Close").doClick());
		assertTrue(shown, shown.contains("term42"));
	}
}
