package com.obvelor.lisa.web20.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.web20.types.AppletEvent;
import com.obvelor.lisa.web20.types.EventAssertion;
import com.obvelor.lisa.web20.types.EventBucket;
import com.obvelor.lisa.web20.types.EventFilter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays a Swing application through Web20Driver.step: the child JVM gets the hook from
 * LISA_HOME/bin/browser/swingcallback.jar (the build lays it there) and shows on the X display named
 * by DISPLAY; an Xvfb is started on it when no server is there.
 */
public class Web20SwingClientTest {

    private static final String FRAME = "/JFrame/JRootPane/JLayeredPane/JPanel/";
    private static Process s_xvfb;

    @BeforeClass
    public static void display() throws Exception {
        String display = System.getenv("DISPLAY");
        Assume.assumeTrue("DISPLAY is set", display != null && display.matches(":\\d+"));
        File socket = new File("/tmp/.X11-unix/X" + display.substring(1));
        if (!socket.exists()) {
            Assume.assumeTrue("Xvfb is installed", new File("/usr/bin/Xvfb").canExecute());
            s_xvfb = new ProcessBuilder("/usr/bin/Xvfb", display, "-nolisten", "tcp").redirectErrorStream(true)
                    .redirectOutput(new File("target/xvfb.log")).start();
            for (int i = 0; i < 50 && !socket.exists(); i++) {
                Thread.sleep(100);
            }
        }
        Assume.assumeTrue("X server on " + display, socket.exists());
    }

    @AfterClass
    public static void stopDisplay() {
        if (s_xvfb != null) {
            s_xvfb.destroy();
        }
    }

    private static EventBucket bucket(AppletEvent... events) {
        EventBucket bucket = new EventBucket();
        for (AppletEvent evt : events) {
            evt.setRequest("Swing");
            bucket.add(evt, null);
        }
        return bucket;
    }

    private static AppletEvent event(String type, String path, String text) {
        AppletEvent evt = new AppletEvent();
        evt.setType(type);
        evt.setComponentPath(path);
        evt.setText(text);
        return evt;
    }

    @Test
    public void launchesPlaysFiltersAndExits() {
        TestExec ts = new TestExec(new TestCase("swing"));
        ts.setStateValue("word", "played");

        AppletEvent launch = event("launch", "", "");
        launch.setApplet(System.getProperty("java.home") + "/bin/java");
        launch.setComponentClass("java -cp " + new File("target/test-classes").getAbsolutePath() + " " + SwingTestApp.class.getName());
        Web20Driver.step(ts, bucket(launch));
        assertNull("launch failed", ts.getNextNode());
        Web20SwingClient client = (Web20SwingClient) ts.getStateValue("lisa.browser.client.swing.key");
        assertTrue(client.isRunning());

        EventBucket play = bucket(event("change", FRAME + "JTextField", "{{word}}"),
                event("click", FRAME + "JButton[getText()='Copy']", ""));
        EventFilter text = new EventFilter();
        text.setType("Text");
        text.setElement(FRAME + "JLabel");
        text.setKey("copied");
        play.getFilters().add(text);
        Web20Driver.step(ts, play);
        assertNull(ts.getNextNode());
        assertEquals("PLAYED", ts.getStateValue("copied"));

        // A combo box or list holding no item of the text is missed, as a component not found is.
        final List<String> logged = new ArrayList<String>();
        ts.getTestEventMgr().addListener(e -> logged.add(e.getLongDesc()), e -> e.getEventId() == TestEvent.EVENT_LOG);
        Web20Driver.step(ts, bucket(event("change", FRAME + "JComboBox", "blue"), event("change", FRAME + "JList", "blue")));
        assertEquals(Arrays.asList("Missed target " + FRAME + "JComboBox", "Missed target " + FRAME + "JList"), logged);

        Web20Driver.step(ts, bucket(event("exit", "", "")));
        assertFalse(client.isRunning());
    }

    /** The application's BeanShell sessions are served on the loopback address, not to the network. */
    @Test
    public void theHookServesSessionsOnTheLoopbackAddressOnly() throws Exception {
        InetAddress external = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (ni.isUp() && a instanceof Inet4Address && !a.isLoopbackAddress()) {
                    external = a;
                }
            }
        }
        Assume.assumeTrue("a network address", external != null);
        TestExec ts = new TestExec(new TestCase("loopback"));
        AppletEvent launch = event("launch", "", "");
        launch.setApplet(System.getProperty("java.home") + "/bin/java");
        launch.setComponentClass("java -cp " + new File("target/test-classes").getAbsolutePath() + " " + SwingTestApp.class.getName());
        Web20Driver.step(ts, bucket(launch));
        Web20SwingClient client = (Web20SwingClient) ts.getStateValue("lisa.browser.client.swing.key");
        assertTrue(client.isRunning());
        Field port = Web20SwingClient.class.getDeclaredField("m_bshPort");
        port.setAccessible(true);
        boolean reached;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(external, port.getInt(client)), 1000);
            reached = true;
        } catch (IOException refused) {
            reached = false;
        }
        Web20Driver.step(ts, bucket(event("exit", "", "")));
        assertFalse("sessions reached on " + external, reached);
    }

    /** A Not Matches assertion gives the same result each time its bucket is played. */
    @Test
    public void aNotMatchesAssertionStaysNegatedOnTheNextRun() {
        TestExec ts = new TestExec(new TestCase("assert"));
        EventAssertion a = new EventAssertion();
        a.setLeftOp("abc");
        a.setOperator("Not Matches");
        a.setRightOp("x.*");
        a.setAction("next");
        EventBucket bucket = new EventBucket();
        bucket.getAssertions().add(a);
        final List<String> fired = new ArrayList<String>();
        ts.getTestEventMgr().addListener(e -> fired.add(e.getLongDesc()), e -> e.getEventId() == 23);
        Web20SwingClient client = new Web20SwingClient();
        client.executeAssertions(ts, bucket);
        client.executeAssertions(ts, bucket);
        assertEquals(Arrays.asList("next", "next"), fired);
    }
}
