package com.obvelor.lisa.web20;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;
import bsh.Primitive;
import bsh.UtilEvalError;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The playback hook of a Swing application. Web20SwingClient and Launcher start the application's
 * JVM with -Xbootclasspath/a:swingcallback.jar -Djava.security.manager=(this class) -Dbsh.port=N;
 * the JVM installs this class as its security manager before the application's main runs, and it
 * serves BeanShell sessions, as bsh.util.Sessiond does, on port N of the loopback address, in which
 * the client calls the static members below. As a security manager it permits everything, so the
 * application runs as without it.
 */
public class BootstrapManager extends SecurityManager {

    private static final int EVENT_LOG = 10;
    private static final int EVENT_ERROR = 11;

    private static NameSpace s_namespace;
    private static volatile boolean s_serving = false;
    private static final LinkedList<String> s_events = new LinkedList<String>();

    private static int s_timeout = 5000;
    private static int s_maxScore = 1;
    private static volatile boolean s_suspendEventPosting = false;
    private static boolean s_queuePushed = false;
    private static volatile String s_bucketPath = null;
    private static volatile boolean s_robotPlaying = false;

    public BootstrapManager() {
        final int port = Integer.getInteger("bsh.port", 0);
        if (port <= 0) {
            return;
        }
        final Thread main = Thread.currentThread();
        Thread starter = new Thread("bsh.port " + port) {
            public void run() {
                // The JVM makes this security manager before its system class loader, which BeanShell
                // uses: wait until the JVM has set that loader on its main thread and
                // getSystemClassLoader no longer throws IllegalStateException (loader being made).
                while (true) {
                    try {
                        if (main.getContextClassLoader() != null && ClassLoader.getSystemClassLoader() != null) {
                            break;
                        }
                    } catch (IllegalStateException notYet) {
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                startServer(port);
            }
        };
        starter.setDaemon(true);
        starter.start();
    }

    public void checkPermission(Permission perm) {
    }

    public void checkPermission(Permission perm, Object context) {
    }

    private static void startServer(int port) {
        try {
            Interpreter bsh = new Interpreter();
            bsh.setClassLoader(ClassLoader.getSystemClassLoader());
            s_namespace = bsh.getNameSpace();
            s_namespace.importPackage(BootstrapManager.class.getPackage().getName());
            // The sessions of bsh.util.Sessiond, which listens on all addresses, on the loopback one only.
            final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread server = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            Socket client = ss.accept();
                            try {
                                PrintStream out = new PrintStream(client.getOutputStream());
                                Interpreter session = new Interpreter(new InputStreamReader(client.getInputStream()), out, out, true, s_namespace);
                                session.setExitOnEOF(false);
                                new Thread(session).start();
                            } catch (IOException e) {
                                System.out.println(e);
                            }
                        }
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
            };
            server.setDaemon(true);
            server.start();
            // Exceptions the application does not catch (on the event thread as well) reach the
            // client as error events.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    addEvent(EVENT_ERROR, "Exception in thread " + t.getName() + ": " + e);
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            s_serving = true;
        } catch (Exception ex) {
            System.err.println("Swing playback hook cannot listen on port " + port + ": " + ex);
            ex.printStackTrace();
        }
    }

    /** True once the sessions are served and a frame of the application is showing. */
    public static boolean isReady() {
        if (!s_serving) {
            return false;
        }
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static void exit() {
        System.exit(0);
    }

    /** How long (ms) executeEvent waits for its component to appear. */
    public static void setTimeout(int timeout) {
        s_timeout = timeout;
    }

    /** How many path steps may match only approximately (see ComponentFinder). */
    public static void setMaxScore(int maxScore) {
        s_maxScore = maxScore;
    }

    static int getMaxScore() {
        return s_maxScore;
    }

    /**
     * While set, input from the real mouse and keyboard does not reach the application between
     * startBucket and endBucket, so it cannot disturb the events being played.
     */
    public static synchronized void setSuspendEventPosting(boolean suspend) {
        s_suspendEventPosting = suspend;
        if (suspend && !s_queuePushed) {
            s_queuePushed = true;
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue() {
                protected void dispatchEvent(AWTEvent event) {
                    if (s_suspendEventPosting && s_bucketPath != null && !s_robotPlaying && event instanceof InputEvent) {
                        return;
                    }
                    super.dispatchEvent(event);
                }
            });
        }
    }

    public static void startBucket(String path) {
        s_bucketPath = path;
    }

    public static void endBucket() {
        s_bucketPath = null;
    }

    public static int getEventsCount() {
        synchronized (s_events) {
            return s_events.size();
        }
    }

    /** The oldest queued event as "type:data" (10 a log entry, 11 an error), or "" when none. */
    public static String pullEvent() {
        synchronized (s_events) {
            return s_events.isEmpty() ? "" : s_events.removeFirst();
        }
    }

    static void addEvent(int type, String data) {
        synchronized (s_events) {
            s_events.add(type + ":" + data);
        }
    }

    static void log(String data) {
        addEvent(EVENT_LOG, data);
    }

    /**
     * Runs a script in the sessions' namespace. "xpath::applet~script" runs it with the component
     * found at xpath bound to _arg. The client sends double quotes as &quot;.
     */
    public static Object invokeScript(String script) {
        script = script.replace("&quot;", "\"");
        Component target = null;
        int sep = script.indexOf('~');
        if (script.startsWith("/") && sep > 0) {
            String xpath = script.substring(0, sep);
            script = script.substring(sep + 1);
            String applet = "";
            int as = xpath.indexOf("::");
            if (as != -1) {
                applet = xpath.substring(as + 2);
                xpath = xpath.substring(0, as);
            }
            target = ComponentManager.findComponent(applet, xpath, s_timeout);
        }
        try {
            // Each script gets its own scope (its evaluate() replaces no earlier one); what it
            // sources through this.interpreter lands in the sessions' namespace.
            Interpreter bsh = new Interpreter(new StringReader(""), System.out, System.err, false, s_namespace);
            NameSpace scope = new NameSpace(s_namespace, "invokeScript");
            scope.setVariable("_arg", target != null ? target : Primitive.NULL, false);
            return bsh.eval(script, scope);
        } catch (UtilEvalError e) {
            return "Error: " + e.getMessage();
        } catch (EvalError e) {
            return "Error: " + e.getMessage();
        }
    }

    /**
     * Plays one recorded AppletEvent (its XML as the client sends it: single quotes for double
     * quotes, &backslash; for backslashes) on the component at its path. With useMouse set, clicks
     * go through the real mouse (java.awt.Robot). Returns null when played, else what went wrong.
     */
    public static String executeEvent(String xml, int useMouse) {
        final Element evt;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            evt = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml.replace("&backslash;", "\\")))).getDocumentElement();
        } catch (Exception e) {
            return "Error: event cannot be read: " + e;
        }
        final String type = field(evt, "Type");
        String path = field(evt, "ComponentPath");
        final Component c = ComponentManager.findComponent(field(evt, "Applet"), path, s_timeout);
        if (c == null) {
            addEvent(EVENT_ERROR, "Missed target: " + type + " on " + path);
            return "Missed target " + path;
        }
        final int x = Integer.parseInt(field(evt, "X"));
        final int y = Integer.parseInt(field(evt, "Y"));
        final int key = Integer.parseInt(field(evt, "Key"));
        final String text = field(evt, "Text");
        final boolean mouse = useMouse != 0 && ("click".equals(type) || "dblclick".equals(type) || "mousedown".equals(type) || "mouseup".equals(type));
        final String[] ret = new String[1];
        try {
            if (mouse) {
                playWithRobot(c, type, x, y);
            } else {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ret[0] = play(c, type, path, x, y, key, text);
                    }
                });
            }
        } catch (Exception e) {
            return "Error: " + type + " on " + path + ": " + (e.getCause() != null ? e.getCause() : e);
        }
        return ret[0];
    }

    private static String field(Element evt, String name) {
        NodeList nl = evt.getElementsByTagName(name);
        return nl.getLength() > 0 ? nl.item(0).getTextContent() : "";
    }

    private static Point point(Component c, int x, int y) {
        return (x > 0 && y > 0 && x < c.getWidth() && y < c.getHeight()) ? new Point(x, y) : new Point(c.getWidth() / 2, c.getHeight() / 2);
    }

    private static void mouse(Component c, int id, Point p, int clicks) {
        int mods = (id == MouseEvent.MOUSE_PRESSED) ? InputEvent.BUTTON1_DOWN_MASK : 0;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
    }

    private static void key(Component c, int id, int code, char ch) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, ch));
    }

    /** Plays the event on the event thread; null when played. */
    private static String play(Component c, String type, String path, int x, int y, int key, String text) {
        if (("change".equals(type) || "action".equals(type)) && item(c, text) == null) {
            addEvent(EVENT_ERROR, "Missed target: " + type + " to " + text + " on " + path);
            return "Missed target " + path;
        }
        Point p = point(c, x, y);
        if ("click".equals(type) || "dblclick".equals(type)) {
            for (int clicks = 1; clicks <= ("dblclick".equals(type) ? 2 : 1); clicks++) {
                mouse(c, MouseEvent.MOUSE_PRESSED, p, clicks);
                mouse(c, MouseEvent.MOUSE_RELEASED, p, clicks);
                mouse(c, MouseEvent.MOUSE_CLICKED, p, clicks);
            }
        } else if ("mousedown".equals(type)) {
            mouse(c, MouseEvent.MOUSE_PRESSED, p, 1);
        } else if ("mouseup".equals(type)) {
            mouse(c, MouseEvent.MOUSE_RELEASED, p, 1);
        } else if ("keypress".equals(type)) {
            if (key == 13 || key == 10) {
                key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
                key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n');
            } else {
                key(c, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) key);
            }
        } else if ("change".equals(type)) {
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText(text);
            } else if (c instanceof JComboBox) {
                ((JComboBox) c).setSelectedItem(item(c, text));
            } else if (c instanceof JList) {
                ((JList) c).setSelectedValue(item(c, text), true);
            } else {
                return "Error: no change on " + c.getClass().getName();
            }
        } else if ("action".equals(type)) {
            if (c instanceof AbstractButton) {
                ((AbstractButton) c).doClick(0);
            } else if (c instanceof JTextField) {
                ((JTextField) c).postActionEvent();
            } else if (c instanceof JComboBox) {
                ((JComboBox) c).setSelectedItem(item(c, text));
            } else {
                return "Error: no action on " + c.getClass().getName();
            }
        } else if ("focusin".equals(type)) {
            c.requestFocusInWindow();
        } else {
            return "Event type " + type + " is not played";
        }
        return null;
    }

    /** The item of a combo box or list shown as the text (an editable box, or another component, takes the text); null when it holds none. */
    private static Object item(Component c, String text) {
        ListModel<?> items = c instanceof JComboBox ? ((JComboBox<?>) c).getModel() : c instanceof JList ? ((JList<?>) c).getModel() : null;
        for (int i = 0; items != null && i < items.getSize(); i++) {
            if (String.valueOf(items.getElementAt(i)).equals(text)) {
                return items.getElementAt(i);
            }
        }
        return items == null || (c instanceof JComboBox && ((JComboBox<?>) c).isEditable()) ? text : null;
    }

    private static void playWithRobot(final Component c, String type, int x, int y) throws Exception {
        final Point[] p = new Point[] { point(c, x, y) };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SwingUtilities.convertPointToScreen(p[0], c);
            }
        });
        Robot robot = new Robot();
        s_robotPlaying = true;
        try {
            robot.mouseMove(p[0].x, p[0].y);
            int clicks = "dblclick".equals(type) ? 2 : 1;
            for (int i = 0; i < clicks; i++) {
                if (!"mouseup".equals(type)) {
                    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                }
                if (!"mousedown".equals(type)) {
                    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                }
            }
            robot.waitForIdle();
        } finally {
            s_robotPlaying = false;
        }
    }
}
