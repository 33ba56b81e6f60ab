/*
 * Controls a separately launched Java desktop application through a local text-command socket.
 * Each step does one of three things: it launches the program with JVM option variables that add a
 * callback jar and open a command port, it asks the program to exit, or it sends each physical
 * event of an EventBucket as a one-line quoted script command. Filters then read values back into
 * test state, optionally polling until a comparison holds, and assertions pick the next test node.
 * A daemon thread pulls queued log and error events from the child. Static port, process and lock
 * state is shared by all instances.
 */
package com.obvelor.lisa.web20.driver;

import bsh.EvalError;

import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.web20.types.AppletEvent;
import com.obvelor.lisa.web20.types.AppletNode;
import com.obvelor.lisa.web20.types.EventBucket;
import com.obvelor.lisa.web20.types.IAppletEvent;
import com.obvelor.lisa.web20.types.IEventAssertion;
import com.obvelor.lisa.web20.types.IEventFilter;
import com.obvelor.lisa.web20.types.IWebEvent;
import com.obvelor.util.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance drives at most one child process at a time, identified by m_process and m_bshPort;
 * every remote call goes through sendCommand, which refuses to run unless isRunning() holds.
 */
public class Web20SwingClient {

    private static final Log s_logger = LogFactory.getLog("com.obvelor.lisa.web20.driver.Web20SwingClient");

    /* Constants */
    private static final String _JAVA_OPTIONS = "_JAVA_OPTIONS";
    /**
     * Together with _JAVA_OPTIONS, these name environment variables that a starting JVM reads for
     * extra options; launchJava sets all three so the hook reaches the child whichever JVM it
     * turns out to be.
     */
    private static final String JAVA_TOOL_OPTIONS = "JAVA_TOOL_OPTIONS";
    private static final String IBM_JAVA_OPTIONS = "IBM_JAVA_OPTIONS";

    /**
     * sendCommand does not log I/O failures for these two commands, because they are sent while
     * the child may be starting or stopping. A ready child prints exactly "true" for CHECK_UP_CMD,
     * which is what waitForRunning tests for.
     */
    private static final String EXIT_CMD = "BootstrapManager.exit();";
    private static final String CHECK_UP_CMD = "print(BootstrapManager.isReady());";

    /**
     * Folder holding DEFAULT_JAR and SWT_JAR; launchJava joins the two jar paths with the platform
     * path separator.
     */
    private static final String WEB_DIR = Environment.LISA_HOME + "bin" + File.separator + "browser";
    /**
     * MessageFormat template: {0} is "a", giving -Xbootclasspath/a:, which appends to the boot
     * class path; {1} is the jar list and {2} the security manager class. {3} is the command port,
     * passed as a String so MessageFormat cannot add grouping separators as it would for a number
     * (4,001). {4} and {5} are booleans.
     */
    private static final String JAVA_HOOK = "-Xbootclasspath/{0}:{1} -Djava.security.manager={2} -Dbsh.port={3} -Dswt.enabled={4} -Dlisa.nostream={5}";
    private static final String DEBUG_KEY = "JAVA_DEBUG";
    /**
     * Appended to both hooks when the JAVA_DEBUG state flag is true; suspend=n lets the child run
     * without waiting for a debugger on port 5005.
     */
    private static final String DEBUG_OPTIONS = " -Xnoagent -Djava.compiler=NONE -Xdebug -Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=5005";

    private static final String DEFAULT_JAR = "swingcallback.jar";
    private static final String SWT_JAR = "swt.jar";

    /**
     * Given as -Djava.security.manager, so the child JVM installs this class as its security
     * manager at startup, before the application's main runs.
     */
    private static final String DEFAULT_MANAGER = "com.obvelor.lisa.web20.BootstrapManager";

    /**
     * Prompt text that ends every reply on the command socket; sendSafeCommand skips one copy and
     * then reads up to the next.
     */
    private static final String BSH_DELIMITER = "bsh %";

    /**
     * "0" means launchJava picks a port with getFreePort. Any other value is a fixed port that
     * launchJava attaches to if it is already in use. The value is parsed with Integer.parseInt,
     * so non-numeric text throws there.
     */
    private static final String BSH_PORT = Environment.lisaProps.getProperty("WEB_REMOTE_PORT", "0");

    /* Globals */
    private static final String WEB_APPLET_LOAD_TIMEOUT_KEY = "APPLET_LOAD_TIMEOUT";
    /**
     * Each *_KEY below is a test-state name read through ts.getState*, so it can change between
     * steps; the matching defaults follow.
     */
    private static final String WEB_APPLET_LOOKUP_TIMEOUT_KEY = "APPLET_LOOKUP_TIMEOUT";
    private static final String WEB_APPLET_SYNTHETIC_DELAY_KEY = "APPLET_DELAY_TIMEOUT";
    private static final String WEB_APPLET_MIN_BACKTRACK_KEY = "MIN_BACKTRACK";
    private static final String WEB_APPLET_USE_MOUSE_KEY = "APPLET_USE_MOUSE";
    private static final String WEB_APPLET_MAX_MISSED_TARGETS_KEY = "MAX_MISSED_TARGETS";
    private static final String WEB_POLLING_INTERVAL_KEY = "WEB_POLLING_INTERVAL_KEY";
    private static final String WEB_AUTO_SCRIPTS_DIR = "WEB_AUTO_SCRIPTS_DIR";
    private static final String WEB_REDIRECT_JAVA_STREAMS = "WEB_REDIRECT_JAVA_STREAMS";
    private static final String WEB_CHECK_SERVER_PORT = "WEB_CHECK_SERVER_PORT";
    private static final String WEB_NO_STREAMS = "WEB_NO_STREAMS";
    private static final String WEB_NO_AWT_OVERRIDE_KEY = "NO_AWT_OVERRIDE";

    /**
     * Milliseconds waitForRunning waits for the child to answer CHECK_UP_CMD after it is started.
     */
    private static final int WEB_APPLET_LOAD_TIMEOUT_DEFAULT = 10000;
    private static final int WEB_APPLET_SYNTHETIC_DELAY_DEFAULT = 50;
    /**
     * Becomes m_timeout. sendCommand(String) uses twice this as the socket read timeout, so the
     * default read timeout is 10000 ms.
     */
    private static final int WEB_APPLET_LOOKUP_DEFAULT = 5000;
    private static final int WEB_APPLET_MIN_BACKTRACK_DEFAULT = 1;
    private static final int WEB_APPLET_USE_MOUSE_DEFAULT = 0;
    /**
     * Compared with a post-incremented counter in PollForMessages. With 0, the first error event
     * checks 0 > 0 and does not fail; the second checks 1 > 0 and routes to FAIL_NODE.
     */
    private static final int WEB_APPLET_MAX_MISSED_TARGETS_DEFAULT = 0;

    /**
     * When false, launchJava sends BootstrapManager.setSuspendEventPosting(true) after the child
     * starts.
     */
    private static final boolean WEB_NO_AWT_OVERRIDE = false;

    /**
     * Numeric prefix of each pulled event, as in "10:text". A prefix that does not parse is
     * treated as EVENT_ERROR.
     */
    private static final int EVENT_LOG = 10;
    private static final int EVENT_ERROR = 11;

    /* Statics */
    private static int s_basePort = Integer.parseInt(Environment.lisaProps.getProperty("lisa.browser.swing.port", "4000"));
    private static int s_lastAllocatedPort = s_basePort;

    /**
     * The TestExec that currently holds the lock, or null when free; s_lock guards it and is also
     * the wait/notify monitor.
     */
    private static TestExec s_locked = null;
    private static final Object s_lock = new Object();

    /**
     * Port probes take the read lock and getFreePort takes the write lock. ReentrantReadWriteLock
     * lets the write-lock holder also take the read lock, so getFreePort can call isPortInUse
     * while holding it.
     */
    private static final ReadWriteLock s_portLock = new ReentrantReadWriteLock();
    /**
     * Port to launched Process, shared across instances. This lets launchJava attach to a fixed
     * port by reusing the process recorded for it.
     */
    private static final Map<Integer, Process> s_portProcesses = new HashMap<Integer, Process>();
    /**
     * Ports whose process was started but has not yet answered the readiness check. launchJava
     * adds the port under the class monitor and removes it once the wait ends, whether it
     * succeeded or timed out.
     */
    private static final Set<Integer> s_tempPorts = new HashSet<Integer>();
    /**
     * Refreshed by each step. When false, isPortInUseAlt answers false at once and only the
     * connect probe in isPortInUse decides.
     */
    private static boolean s_checkServerPort = true;

    /**
     * Both must be set, and the port must answer, for isRunning() to be true. exit() clears
     * m_process; a launch timeout clears m_bshPort.
     */
    private Process m_process = null;
    private int m_bshPort = 0;

    /* Test Management Variables */
    private int m_timeout = 0;
    /**
     * Counts error events for this instance; only PollForMessages changes it, and nothing in this
     * class resets it.
     */
    private int m_missedTargets = 0;
    private boolean m_hasExited;
    private boolean m_noAwtOverride = false;

    /**
     * Blocks while another TestExec holds the lock. The wait is looped, and the caller records
     * itself as the holder once the lock is free.
     */
    public static void lock(TestExec ts) {
        synchronized (s_lock) {
            while ((s_locked != null) && (s_locked != ts)) {
                try {
                    // An interrupt is printed and the loop waits again, so the only way out is the
                    // lock becoming free or already belonging to ts.
                    s_lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A TestExec that already holds the lock passes straight through, so calling lock()
            // twice with the same ts does not block.
            s_locked = ts;
        }
    }

    /**
     * notifyAll runs even when nothing was locked, waking every waiter in lock() and step().
     */
    public static void unlock() {
        synchronized (s_lock) {
            if (s_locked != null) {
                s_locked = null;
            }
            s_lock.notifyAll();
        }
    }

    /**
     * Refreshes settings from test state, then launches, exits or replays the bucket's physical
     * events depending on the logical event type. After that, filters and then assertions run for
     * every type, and finally event 18 reports the elapsed time. Filters write state that
     * assertions may read, so that order matters.
     */
    public void step(TestExec ts, EventBucket bucket) {

        // this is set at run time so you can stop/start it as you desire
        s_checkServerPort = ts.getStateBoolean(WEB_CHECK_SERVER_PORT, true);

        // Later steps change only the socket timeouts through this value.
        // BootstrapManager.setTimeout is sent once, at launch, using the value read by that step.
        m_timeout = ts.getStateInt(WEB_APPLET_LOOKUP_TIMEOUT_KEY, WEB_APPLET_LOOKUP_DEFAULT);
        m_noAwtOverride = ts.getStateBoolean(WEB_NO_AWT_OVERRIDE_KEY, WEB_NO_AWT_OVERRIDE);

        int pos = 0;

        s_logger.info("Instance " + ts.getInstance() + " executing " + bucket.getIndexedName());
        // Slept once, before the first physical event, and subtracted from the reported time.
        int delay = ts.getStateInt(WEB_APPLET_SYNTHETIC_DELAY_KEY, WEB_APPLET_SYNTHETIC_DELAY_DEFAULT);
        int delayTotal = 0;
        long start = System.currentTimeMillis();

        // The logical event must be an AppletEvent, or this cast throws ClassCastException.
        AppletEvent laevt = (AppletEvent) bucket.getLogicalEvent();
        if ("launch".equals(laevt.getType())) {
            String exe = laevt.getApplet();
            String dir = laevt.getComponentPath();
            // Everything after the first space of the component class text. For "x -jar a.jar"
            // that is "-jar a.jar"; with no space, indexOf gives -1 and the whole text is used.
            String args = laevt.getComponentClass().substring(laevt.getComponentClass().indexOf(" ") + 1);
            launchJava(ts, exe, args, dir);
        } else if ("exit".equals(laevt.getType())) {
            exit(ts);
        } else {
            // lock for non-launch events
            synchronized (s_lock) {
                while ((s_locked != null) && (s_locked != ts)) {
                    try {
                        s_lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                for (IWebEvent evt : bucket.getPhysicalEvents()) {
                    pos++;
                    AppletEvent aevt = (AppletEvent) evt;

                    // startBucket uses the first physical event's component path, resolved through
                    // test state, for the whole bucket.
                    if (pos == 1) {
                        // do it before we start
                        sleep(delay);
                        delayTotal += delay;
                        startBucket(ts.parseInState(aevt.getComponentPath()));

                    }
                    String ret = executeEvent(ts, aevt);

                    // endBucket follows the last event's executeEvent. An empty bucket sends
                    // neither startBucket nor endBucket.
                    if (pos == bucket.getPhysicalEvents().size()) {
                        endBucket();
                    }

                    // A reply containing "error" or "exception" in any case raises event 41. The
                    // literal "null", which is what print shows for a null result, is not logged.
                    // An empty reply, which is what a failed command returns, is still logged.
                    if (ret != null) {
                        if ((ret.toLowerCase().contains("error"))
                                || (ret.toLowerCase().contains("exception"))) {
                            ts.raiseEvent(41,
                                    aevt.toString(), ret);
                        } else if (!"null".equals(ret))// log as a normal event
                        {
                            ts.log(aevt.toString(), ret);
                        }
                    }

                }
            } catch (IllegalStateException ex) {
                ts.raiseEvent(20, bucket.getShortDesc(), ex.getMessage());
                ts.setNextNode(TestCase.FAIL_NODE);
            }
        }

        executeFilters(ts, bucket);
        executeAssertions(ts, bucket);

        // Wall time minus the synthetic delay. For example, 300 ms elapsed with a 50 ms delay
        // reports 250.
        ts.raiseEvent(
                18,
                bucket.getIndexedName(),
                String.valueOf(System.currentTimeMillis() - start - delayTotal));

    }

    @SuppressWarnings("unchecked")
    public void executeFilters(TestExec ts, EventBucket bucket) {
        for (IEventFilter f : bucket.getFilters()) {

            boolean waitFor = false;
            String waitForOperator = "";
            String waitForValue = "";
            int waitForTimeout = 0;

            if (f.getFunction().startsWith("Wait:")) {
                // "Wait:Equals::ok::3000" becomes ["Equals", "ok", "3000"]. If "::" does not give
                // exactly three parts, "." is tried, as in "Wait:Equals.ok.3000". Any other count
                // means no waiting. A non-numeric timeout throws NumberFormatException.
                String[] wt = f.getFunction().substring("Wait".length() + 1).split("::");
                if (wt.length != 3) {
                    wt = f.getFunction().substring("Wait".length() + 1).split("\\.");
                }

                if (wt.length == 3) {
                    waitFor = true;
                    waitForOperator = wt[0];
                    waitForValue = wt[1];
                    waitForTimeout = Integer.valueOf(wt[2]);
                }
            }

            // The first read happens before any comparison, so a filter without Wait still runs
            // exactly once.
            String ret = executeFilter(ts, bucket, f);

            if (waitFor) {
                int pollingInterval = ts.getStateInt(WEB_POLLING_INTERVAL_KEY, 100);
                String expected = ts.parseInState(waitForValue);

                // Attempts = timeout / interval; for example 3000 / 100 gives 30. A timeout
                // smaller than the interval gives zero attempts and no comparison, and an interval
                // of 0 throws ArithmeticException.
                for (int i = 0; i < (waitForTimeout / pollingInterval); i++) {
                    if (compare(ts, ret, waitForOperator, expected)) {
                        s_logger.info("Filter comparison succeeded: '" + ret + "' " + waitForOperator + " '" + expected + "' ... Exiting wait state");

                        break;
                    }

                    if (i == 0) {
                        s_logger.info("Initial filter comparison failed: '" + ret + "' " + waitForOperator + " '" + expected + "' ... Entering wait state");
                    }

                    if (i == ((waitForTimeout / pollingInterval) - 1)) {
                        s_logger.info("Filter comparison failed after timeout: '" + ret + "' " + waitForOperator + " '" + expected + "' ... Exiting wait state");
                    }

                    // The filter is re-read after each failed comparison. After the last attempt
                    // the stored value is this final read, which was never compared.
                    ret = executeFilter(ts, bucket, f);

                    try {
                        Thread.sleep(pollingInterval);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            // Stored whether or not the wait condition was met; the assertions that follow see
            // this value.
            ts.setStateValue(f.getKey(), ret);
        }
    }

    /**
     * Produces one filter value. Component, Text and Javascript types query the child with
     * ComponentFinder logging switched off, and Function types run local actions. An unrecognised
     * type returns "". The re-enable script is sent before the Function branch, so that branch
     * runs with logging back on.
     */
    private String executeFilter(TestExec ts, EventBucket bucket, IEventFilter f) {
        String ret = "";
        String xpath = ts.parseInState(f.getElement());
        invokeScript((AppletNode) null, "ComponentFinder.setLog(false); return null;");

        if (f.getType().equals("Component") || f.getType().equals("DOM Element")) {
            // class name of the matched component
            String applet = (xpath.length() > 1) && (xpath.indexOf('/', 2) != -1) ? xpath.substring(1, xpath.indexOf('/', 2)) : "";
            String script = "Component c = ComponentManager.findComponent(\"" + applet + "\", \"" + xpath + "\", " + 100 + "); "
                    + "return c != null ? c.getClass().getName() : \"\";";
            ret = invokeScript((AppletNode) null, script);
        } else if (f.getType().equals("Text")) {
            String applet = (xpath.length() > 1) && (xpath.indexOf('/', 2) != -1) ? xpath.substring(1, xpath.indexOf('/', 2)) : "";
            ret = invokeScript((AppletNode) null, "Component c = ComponentManager.findComponent(\"" + applet + "\", \"" + xpath + "\", " + 100 + "); "
                    + "return c != null ? ComponentManager.getText(c) : \"\";");
        } else if (!f.getType().equals("Field or Method") && f.getType().equals("Javascript")) {
            // run the filter script against the element, in the context of the logical event's applet if any
            String applet = (xpath.length() > 1) && (xpath.indexOf('/', 2) != -1) ? xpath.substring(1, xpath.indexOf('/', 2)) : "";
            // The logical event's applet replaces the one from the path. Any exception here, such
            // as a logical event that is not an IAppletEvent, keeps the path-derived name.
            try {
                IAppletEvent aevt = (IAppletEvent) bucket.getLogicalEvent();
                applet = aevt.getApplet();
            } catch (Exception e) {
                // keep the applet taken from the xpath
            }

            // The target is sent as "xpath::applet" and becomes the prefix before "~" in the
            // remote command.
            ret = invokeScript(xpath + "::" + applet, ts.parseInState(f.getJavascript()));
        }
        invokeScript((AppletNode) null, "ComponentFinder.setLog(true); return null;");

        // functions
        if (f.getType().equals("Function")) {
            if (f.getFunction().startsWith("Sleep")) {
                // "Sleep:500" sleeps 500 ms; the character after "Sleep" is skipped whatever it
                // is.
                sleep(Integer.parseInt(f.getFunction().substring("Sleep".length() + 1)));
            } else if (f.getFunction().startsWith("Import")) {
                String script = f.getFunction().substring("Import".length() + 1);
                script = ts.parseInState(script);
                if (!new File(script).exists()) {
                    ts.raiseEvent(41, f.toString(), "Could not import " + script + " (file not found).");
                    return "";
                }
                // Files that exist but do not end in ".java" are accepted and nothing is done with
                // them.
                if (script.endsWith(".java")) {
                    String iret = importScript(script);
                    if ((iret != null) && (iret.indexOf("Error") != -1)) {
                        ts.raiseEvent(41, "Error importing " + script, iret);
                    }
                }
            } else if (f.getFunction().startsWith("Hardware")) {
                // "Hardware:target::Click::" splits into target, type and input. The limit of 3
                // lets the input itself contain "::". Fewer than three parts throws
                // ArrayIndexOutOfBoundsException.
                String[] ht = f.getFunction().substring("Hardware".length() + 1).split("::", 3);
                String cmdTarget = ht[0];
                String cmdType = ht[1];
                String cmdInput = ht[2];

                Web20WindowsPlayback wp = new Web20WindowsPlayback(cmdTarget);
                // Commands with no result of their own, and types that are not recognised, leave
                // "OK".
                ret = "OK";
                if ("Launch".equals(cmdType)) {
                    ret = String.valueOf(wp.launch());
                } else if ("Kill".equals(cmdType)) {
                    wp.kill();
                } else if ("Get Text".equals(cmdType)) {
                    ret = wp.getText();
                } else if ("Get State".equals(cmdType)) {
                    ret = wp.getStateText();
                } else if ("Set Text".equals(cmdType)) {
                    wp.setText(cmdInput);
                } else if ("Get Text Via Clipboard".equals(cmdType)) {
                    ret = wp.getTextViaClipboard();
                } else if ("Set Text Via Clipboard".equals(cmdType)) {
                    wp.setTextViaClipboard(cmdInput);
                } else if ("Click".equals(cmdType)) {
                    wp.click();
                } else if ("Right Click".equals(cmdType)) {
                    wp.rightClick();
                } else if ("Select".equals(cmdType)) {
                    wp.select(cmdInput);
                } else if ("Keystrokes".equals(cmdType)) {
                    wp.keyStrokes(cmdInput);
                } else if ("Script".equals(cmdType)) {
                    Object oret = null;
                    try {
                        // The script runs locally in the test's interpreter, with _arg bound to a
                        // new playback object for the same target.
                        oret = ts.exececuteScript("Web20WindowsPlayback _arg = new Web20WindowsPlayback(\"" + cmdTarget + "\");" + cmdInput);
                    } catch (EvalError evalError) {
                        ts.raiseEvent(23, "Script is invalid: " + cmdInput, evalError.toString());
                    }

                    // An evaluation error or a null result both give the string "null".
                    ret = oret != null ? oret.toString() : "null";
                }
            }
        }
        return ret;
    }

    /**
     * Used by wait filters, with left as the filter value and right as the expected value. Both
     * sides are trimmed. Regex operators use DOTALL and try each side as the pattern. Numeric
     * operators parse doubles, and text that does not parse gives false, as does an unknown
     * operator.
     */
    private boolean compare(TestExec ts, String left, String op, String right) {
        left = (left != null) ? left.trim() : "";
        right = (right != null) ? right.trim() : "";

        // Trace for debugging wait filters in place
        ts.raiseEvent(21, "Wait filter comparison", left + " " + op + " " + right);

        if ("Equals".equals(op)) {
            return left.equals(right);
        } else if ("Not Equals".equals(op)) {
            return !left.equals(right);
        } else if ("Matches".equals(op)) {
            // Compare incoming pattern vs. lvalue data
            try {
                // For left "ab.*" and right "abc", this first direction already matches. For left
                // "abc" and right "a.c", it fails, and the second direction matches.
                Pattern r1 = Pattern.compile(left, Pattern.DOTALL);
                if (r1.matcher(right).matches()) {
                    return true;
                }
            } catch (PatternSyntaxException pse) {
                // ignore, move on to next test
            }
            // Then lvalue pattern vs. incoming data
            try {
                Pattern r2 = Pattern.compile(right, Pattern.DOTALL);
                return r2.matcher(left).matches() ? true : false;
            } catch (PatternSyntaxException pse) {
                // if that fails, so does the entire match
                return false;
            }
        } else if ("Not Matches".equals(op)) {
            // Compare incoming pattern vs. lvalue data
            boolean leftIsPattern = false;
            try {
                Pattern r1 = Pattern.compile(left, Pattern.DOTALL);
                // Records that left compiled, so that a right side that is not a valid pattern
                // still yields "not matching" from the left-side test alone.
                leftIsPattern = true;
                if (r1.matcher(right).matches()) {
                    return false;
                }
            } catch (PatternSyntaxException pse) {
                // ignore, move on to next test
            }
            // Then lvalue pattern vs. incoming data
            try {
                Pattern r2 = Pattern.compile(right, Pattern.DOTALL);
                return r2.matcher(left).matches() ? false : true;
            } catch (PatternSyntaxException pse) {
                // if that fails too, so does the entire match; a left pattern that did not match
                // still counts as not matching
                return leftIsPattern;
            }
        } else if ("Less Than".equals(op)) {
            try {
                double leftNum = Double.parseDouble(left);
                double rightNum = Double.parseDouble(right);
                return (leftNum < rightNum);
            } catch (NumberFormatException nfe) {
                return false;
            }
        } else if ("More Than".equals(op)) {
            try {
                double leftNum = Double.parseDouble(left);
                double rightNum = Double.parseDouble(right);
                return (leftNum > rightNum);
            } catch (NumberFormatException nfe) {
                return false;
            }
        }
        return false;
    }

    /**
     * Only "Basic Assertion" entries are evaluated, and the first one that fires decides the next
     * node and ends the loop. Without the OR flag an assertion fires when its comparison is false;
     * with it, when the comparison is true.
     */
    public void executeAssertions(TestExec ts, EventBucket bucket) {
        for (IEventAssertion a : bucket.getAssertions()) {
            if (a.getType().equals("Basic Assertion")) {
                boolean ret = executeAssertion(ts, a);
                if (!a.isOR()) {
                    ret = !ret;
                }

                if (ret) {
                    // These display names are overwritten on the assertion object itself, so later
                    // runs see the node constant directly.
                    if ("Continue to next Event".equals(a.getAction())) {
                        a.setAction(TestCase.CONTINUE_NODE);
                    }
                    if ("Go To Failure Event".equals(a.getAction())) {
                        a.setAction(TestCase.FAIL_NODE);
                    }

                    // Looks the action up among all nodes of the running test case.
                    TestNode next = Web20Marshaller.findFromTC(new ArrayList<TestNode>(ts.getTestCase().getNodes().values()), a.getAction());

                    // check for a then that is not hooked
                    if (next == null) {
                        // Stops at the first unresolved action, so later assertions are not
                        // evaluated.
                        ts.raiseEvent(23, "Then node was not found in test case", a.getAction());
                        return;
                    }

                    ts.setNextNode(next.getName());

                    // Both FAIL_NODE and CONTINUE_NODE report event 20; any other target reports
                    // event 16.
                    boolean failure = (a.getAction().equals(TestCase.FAIL_NODE) || a.getAction().equals(TestCase.CONTINUE_NODE));
                    ts.raiseEvent(failure ? 20 : 16, bucket.getShortDesc(), a.toString());
                    return;
                }
            }
        }
    }

    /**
     * Resolves both operands through test state and trims them. For Matches, if left compiles as a
     * pattern its result is final: left "abc" against right "a.c" gives false without trying the
     * other way. Only if left does not compile is right tried as the pattern. If neither compiles,
     * either side containing the other counts as a match; for example "a(b" and "(b" gives true.
     */
    private boolean executeAssertion(TestExec ts, IEventAssertion a) {
        String left = ts.parseInState(a.getLeftOp());
        String right = ts.parseInState(a.getRightOp());

        left = (left != null) ? left.trim() : "";
        right = (right != null) ? right.trim() : "";

        if (a.getOperator().equals("Equals"))
            return left.equals(right);
        if (a.getOperator().equals("Not Equals"))
            return !left.equals(right);
        if (a.getOperator().equals("Matches")) {
            // Compare incoming pattern vs. lvalue data
            try {
                // Unlike compare, no DOTALL flag is used here, so "." does not match line breaks.
                Pattern p = Pattern.compile(left);
                return p.matcher(right).matches();
            } catch (PatternSyntaxException ex) {
                s_logger.debug(left, ex);

                // Then lvalue pattern vs. incoming data
                try {
                    Pattern p = Pattern.compile(right);
                    return p.matcher(left).matches();
                } catch (PatternSyntaxException ex1) {
                    s_logger.debug(right, ex1);

                    // neither side is a valid pattern, fall back to containment
                    if (left.contains(right))
                        return true;
                    if (right.contains(left))
                        return true;

                    return false;
                }
            }
        }
        if (a.getOperator().equals("Not Matches")) {
            // The operator is changed to "Matches" on the assertion object for this evaluation
            // and restored afterwards, so later evaluations are still negated.
            a.setOperator("Matches");
            boolean matched = executeAssertion(ts, a);
            a.setOperator("Not Matches");
            return !matched;
        }
        if (a.getOperator().equals("Less Than")) {
            try {
                return Double.parseDouble(left) < Double.parseDouble(right);
            } catch (NumberFormatException ex) {
                s_logger.debug(left + " < " + right, ex);
                return false;
            }
        }
        if (a.getOperator().equals("More Than")) {
            try {
                return Double.parseDouble(left) > Double.parseDouble(right);
            } catch (NumberFormatException ex) {
                s_logger.debug(left + " > " + right, ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Attaches to a fixed port that is already in use, or otherwise allocates a port, starts the
     * command with the hook variables set and waits for readiness. On success it starts the event
     * poller, pushes settings, and imports every .java script from the scripts folder. Timeouts
     * and start failures route to FAIL_NODE.
     */
    @SuppressWarnings("unchecked")
    private void launchJava(TestExec ts, String exe, String args, String dir) {
        int hardPort = Integer.parseInt(BSH_PORT);
        if ((hardPort != 0) && isPortInUse(hardPort)) {
            s_logger.info("Port " + hardPort + " is in use. Attaching...");
            m_bshPort = hardPort;
            // If this JVM never recorded a process for that port, m_process becomes null and
            // isRunning() stays false.
            m_process = s_portProcesses.get(hardPort);
            return;
        }

        if (isRunning()) {
            s_logger.warn("Application already running, Skipping step...");
            return;
        }

        try {
            // The class monitor serialises port choice and process start across instances.
            // getFreePort is static synchronized on the same monitor, which is reentrant.
            synchronized (Web20SwingClient.class) {
                if ("0".equals(BSH_PORT)) {
                    m_bshPort = getFreePort();

                    // Waits up to ten seconds for another launch to confirm this same port, but
                    // keeps the port either way. That launch removes its entry outside this
                    // monitor, so it can clear while this thread sleeps here.
                    for (int i = 0; (i < 10) && s_tempPorts.contains(m_bshPort); i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                } else {
                    m_bshPort = hardPort;
                }
                boolean nostream = ts.getStateBoolean(WEB_NO_STREAMS, false);

                String fullJar = WEB_DIR + File.separator + DEFAULT_JAR
                        + File.pathSeparator + WEB_DIR + File.separator
                        + SWT_JAR;

                // these are two used for java version hooks.
                String java14Hook = MessageFormat.format(JAVA_HOOK, new Object[] { "a",
                        fullJar, DEFAULT_MANAGER, String.valueOf(m_bshPort),
                        Boolean.valueOf(false), Boolean.valueOf(nostream) });
                String java15Hook = MessageFormat.format(JAVA_HOOK, new Object[] { "a",
                        fullJar, DEFAULT_MANAGER, String.valueOf(m_bshPort),
                        Boolean.valueOf(false), Boolean.valueOf(nostream) });

                // An empty or null dir gives null, and ProcessBuilder then starts the child in
                // this process's working directory.
                File exeDir = ((dir == null) || ("".equals(dir))) ? null : new File(ts.parseInState(dir));

                if (ts.getStateBoolean(DEBUG_KEY, false)) {
                    java14Hook += DEBUG_OPTIONS;
                    java15Hook += DEBUG_OPTIONS;
                }

                exe = ts.parseInState(exe);
                args = ts.parseInState(args);

                List<String> cmdtokens = tokenize(exe, args);

                s_logger.info("Launching Swing Instance " + ts.getInstance() + " on port " + m_bshPort);
                s_logger.info("Command Line is " + Arrays.toString(cmdtokens.toArray()) + " from dir " + exeDir);
                ProcessBuilder pb = new ProcessBuilder(cmdtokens);
                // The environment starts as a copy of this process's environment, and only these
                // three entries are replaced.
                pb.environment().put(_JAVA_OPTIONS, java14Hook);
                pb.environment().put(JAVA_TOOL_OPTIONS, java15Hook);
                pb.environment().put(IBM_JAVA_OPTIONS, java14Hook);
                pb.directory(exeDir);
                // With stderr merged into stdout, the error-stream reader below reaches end of
                // stream at once, and all child output arrives through the input stream.
                pb.redirectErrorStream(true);
                m_process = pb.start();

                // Without this flag, the child's output is read and discarded.
                if (ts.getStateBoolean(WEB_REDIRECT_JAVA_STREAMS, false)) {
                    // Reading the child's output continuously keeps it from blocking once the pipe
                    // buffer fills.
                    new Thread() {
                        public void run() {
                            try {
                                BufferedReader ir = new BufferedReader(new InputStreamReader(m_process.getInputStream()));
                                String line = ir.readLine();
                                while (line != null) {
                                    s_logger.info("Spawned process message: " + line);
                                    line = ir.readLine();
                                }
                            } catch (IOException ex) {
                                // stream closed
                            }

                        }
                    }.start();

                    new Thread() {
                        public void run() {
                            try {
                                BufferedReader er = new BufferedReader(new InputStreamReader(m_process.getErrorStream()));
                                String line = er.readLine();
                                while (line != null) {
                                    s_logger.error("Spawned process error: " + line);
                                    line = er.readLine();
                                }
                            } catch (IOException ex) {
                                // stream closed
                            }
                        }
                    }.start();
                } else {
                    final InputStream out = m_process.getInputStream();
                    new Thread() {
                        public void run() {
                            try {
                                byte[] buf = new byte[4096];
                                while (out.read(buf) != -1) {
                                    // discard
                                }
                            } catch (IOException ex) {
                                // stream closed
                            }
                        }
                    }.start();
                }

                // The process is recorded for later attachment, and the port stays in s_tempPorts
                // until readiness is decided.
                s_portProcesses.put(m_bshPort, m_process);
                s_tempPorts.add(m_bshPort);
            }

            // The wait happens outside the class monitor so other instances can launch in the
            // meantime.
            int loadTimeout = ts.getStateInt(WEB_APPLET_LOAD_TIMEOUT_KEY, WEB_APPLET_LOAD_TIMEOUT_DEFAULT);
            s_logger.info("Waiting up to " + loadTimeout + " ms for Swing Instance " + ts.getInstance() + " to start...");
            if (!waitForRunning(loadTimeout)) {
                s_logger.error("Timeout occurred while waiting for " + exe
                        + " to start...");

                boolean isRunning = isRunning();

                s_logger.error("isRunning(): " + isRunning + " process: " + m_process + " port: " + m_bshPort + (isRunning ? (" - " + sendCommand(CHECK_UP_CMD, 100)) : ""));
                ts.raiseEvent(20, "Timeout occurred while waiting for " + exe + " to start...", "");
                ts.setNextNode(TestCase.FAIL_NODE);
                s_portProcesses.remove(m_bshPort);
                s_tempPorts.remove(m_bshPort);
                // Zeroing the port makes isRunning() false for this instance before the process is
                // destroyed.
                m_bshPort = 0;
                m_process.destroy();
                return;
            }

            s_tempPorts.remove(m_bshPort);

            // Start polling thread
            Thread poller = new Thread() {
                public void run() {
                    PollForMessages(ts);
                }
            };
            poller.setDaemon(true);
            poller.setPriority(Thread.MIN_PRIORITY);
            poller.start();

            // Initialize timeout and event pull management
            sendCommand("BootstrapManager.setTimeout(" + m_timeout + ");");
            // MIN_BACKTRACK is sent as BootstrapManager.setMaxScore; the remote side decides what
            // it means.
            sendCommand("BootstrapManager.setMaxScore("
                    + ts.getStateInt(WEB_APPLET_MIN_BACKTRACK_KEY, WEB_APPLET_MIN_BACKTRACK_DEFAULT)
                    + ");");
            if (!m_noAwtOverride) {
                sendCommand("BootstrapManager.setSuspendEventPosting(true);");
            }

            // Auto-import scripts
            String szScriptsDir = ts.getStateString(WEB_AUTO_SCRIPTS_DIR, "");

            if (szScriptsDir.length() == 0) {
                szScriptsDir = Environment.LISA_HOME + "bin/browser/scripts";
            }

            File scriptsDir = new File(szScriptsDir);

            if (scriptsDir.exists() && scriptsDir.isDirectory()) {
                // The filter is used only for its side effect: it imports each .java file and
                // returns false, so the returned array is empty and discarded. Import order
                // follows File.listFiles, which does not define any order.
                scriptsDir.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        if (file.getName().endsWith(".java")) {
                            String ret = importScript(file.getAbsolutePath());

                            s_logger.info("Importing script "
                                    + file.getAbsolutePath()
                                    + "...: " + (ret.length() > 0 ? ret : "OK"));
                        }
                        return false;
                    }
                });
            }
        } catch (IOException ex) {
            // Reached when ProcessBuilder.start fails, which happens before the process is
            // recorded in the shared maps.
            s_logger.error("Failed to start " + exe, ex);
            ts.raiseEvent(20, "Failed to start " + exe, ex.toString());
            ts.setNextNode(TestCase.FAIL_NODE);
        }
    }

    private void startBucket(String path) {
        // The path is placed inside the quotes unescaped, so it must not contain a double quote.
        sendCommand("BootstrapManager.startBucket(\"" + path + "\");");
    }

    private void endBucket() {
        sendCommand("BootstrapManager.endBucket();");
    }

    /**
     * Sends one event as a single-line quoted command argument. The XML is resolved through state,
     * then double quotes become single quotes, CR and LF are removed, and backslashes become
     * "&backslash;". For example, a="1" followed by a newline arrives as a='1'. The
     * APPLET_USE_MOUSE value is passed as the second argument.
     */
    private String executeEvent(TestExec ts, AppletEvent evt) {
        String evtData = evt.toXML();
        evtData = ts.parseInState(evtData);
        evtData = evtData.replace('"', '\''); // double quotes would break
                                              // the quoted command
                                              // argument
        evtData = evtData.replace("\r", "");
        evtData = evtData.replace("\n", "");

        evtData = evtData.replace("\\", "&backslash;");

        return sendCommand("print(BootstrapManager.executeEvent(\"" + evtData + "\"," + ts.getStateInt(WEB_APPLET_USE_MOUSE_KEY, WEB_APPLET_USE_MOUSE_DEFAULT) + "));");
    }

    public void exit(TestExec ts) {
        if (!isRunning())
            return;

        // Repeats the exit command once a second for up to 10 s, until the port stops answering.
        long timeout = System.currentTimeMillis() + 10000;

        try {
            if (m_process != null) {
                do {
                    sendCommand(EXIT_CMD);
                    sleep(1000);
                } while ((System.currentTimeMillis() < timeout) && isRunning());
            }

            if (isRunning()) {
                m_process.destroy();
                // Thrown so that the catch below reports the forced kill through event 41.
                throw new IllegalStateException("Failed to cleanly exit Swing application " + ts.getInstance());
            }
        } catch (Exception ex) {
            s_logger.error("Swing Exit", ex);
            ts.raiseEvent(41, ts.getCurrentNodeName(),
                    "Swing application " + ts.getInstance() + " failed to cleanly exit: " + ex);
        } finally {
            // Clearing m_process makes isRunning() false. m_bshPort is kept, but isRunning() needs
            // both values.
            s_portProcesses.remove(m_bshPort);
            m_process = null;
        }
    }

    private AppletNode getHierarchy() {
        String xml = sendCommand("print(BootstrapManager.getHierarchy(null));");
        // The reply is printed XML, which AppletNode.fromXML parses into a tree.
        return (new AppletNode()).fromXML(xml);
    }

    private String invokeMethod(AppletNode node, String method) {
        // "getText" becomes "getText()". Arguments cannot be passed, because the call is sent as
        // node.method text.
        if (!method.endsWith("()")) {
            method += "()";
        }

        return sendCommand("print(BootstrapManager.invokeMethod(\"" + node.getTempId() + "." + method + "\"));");
    }

    private String importScript(String location) {
        // Forward slashes keep BeanShell from reading Windows backslashes as escapes. The quotes
        // around the path are passed as "&quot;".
        location = location.replaceAll("\\\\", "/");// beanshell may try to
                                                    // escape
                                                    // back slashes
        String command = "BootstrapManager.invokeScript(\"this.interpreter.source(&quot;" + location + "&quot;)\");";
        // Unlike the other script commands, this one is not wrapped in print(), so the returned
        // text is whatever the remote side writes before its next prompt.
        return sendCommand(command);
    }

    private String invokeScript(AppletNode node, String code) {
        // A call of the form "return lisa.javaimport('/s/a.java');" is turned into
        // importScript("/s/a.java") by cutting off the fixed prefix and suffix.
        if (code.startsWith("return lisa.javaimport")) {
            code = code.substring("return lisa.javaimport('".length(), code.length() - "');".length());
            return importScript(code);
        }

        // The semicolon is added before the return check, so "x = 1" becomes "x = 1;return true;".
        // Double quotes become "&quot;" so the code stays inside the quoted argument, and line
        // breaks are removed so the command is one line.
        if (!code.endsWith(";"))
            code += ";";
        code = code.replace("\"", "&quot;");
        code = code.replace("\r", "");
        code = code.replace("\n", "");

        String prefix = node != null ? node.getTempId() + "~" : "";
        // This is a plain substring test, so "return " anywhere, even inside a string literal,
        // stops the default return from being added.
        if (code.indexOf("return ") == -1) {
            code += "return true;";
        }
        // Wrapping the code in an evaluate() function makes its return value the value that print
        // outputs. The node's temp id followed by "~" selects the target, and with no node there
        // is no prefix.
        String command = "print(BootstrapManager.invokeScript(\"" + prefix + "Object evaluate() {" + code + "}; return evaluate();\"));";
        return sendCommand(command);
    }

    private String invokeScript(String xpath, String code) {
        if (!code.endsWith(";")) {
            code += ";";
        }

        code = code.replace("\"", "&quot;");
        code = code.replace("\r", "");
        code = code.replace("\n", "");

        if (code.indexOf("return ") == -1) {
            code += "return true;";
        }

        // Same encoding as the AppletNode overload, but the target prefix "xpath::applet~" is
        // always present.
        String command = "print(BootstrapManager.invokeScript(\"" + xpath + "~" + "Object evaluate() {" + code + "}; return evaluate();\"));";
        return sendCommand(command);
    }

    private String sendCommand(String command) {
        // Until step has set m_timeout it is 0, and a socket timeout of 0 waits without limit.
        return sendCommand(command, 2 * m_timeout);
    }

    /**
     * Opens a new loopback connection for every command, with a 1 s connect timeout and the given
     * read timeout. It throws IllegalStateException when nothing is running. Any I/O failure,
     * including a read timeout, returns "" instead of throwing.
     */
    private String sendCommand(String command, int timeout) {
        if (!isRunning()) {
            s_logger.warn("Can't send command. No application is running (" + m_process + ", " + m_bshPort + ", " + isPortInUse(m_bshPort) + ")");
            throw new IllegalStateException("ERROR: No application is running...");
        }

        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_bshPort), 1000);
            s.setSoTimeout(timeout);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    s.getInputStream()));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    s.getOutputStream()));
            return sendSafeCommand(command, reader, writer);
        } catch (IOException ex) {
            if (isRunning() && !EXIT_CMD.equals(command) && !CHECK_UP_CMD.equals(command))// if
                                                                                          // a
                                                                                          // normal
                                                                                          // response
                                                                                          // problem,
                                                                                          // log
                                                                                          // the
                                                                                          // exception
            {
                s_logger.error(command, ex);
            }
        } finally {
            try {
                s.close();
            } catch (IOException ex) {
                // it's fine...
            }
        }
        return "";
    }

    private String sendSafeCommand(String command, BufferedReader reader,
            BufferedWriter writer) {
        try {
            // Discards the greeting line the server sends on connect. The command is written with
            // no line terminator.
            reader.readLine();
            writer.write(command);
            writer.flush();

            // Skips the first prompt: five characters, the length of "bsh %".
            reader.read(new char[BSH_DELIMITER.length()]);
            StringBuilder sb = new StringBuilder();
            // read until the next prompt or the end of the stream
            while (true) {
                int i = reader.read();
                if (i == -1) {
                    break;
                }
                sb.append((char) i);
                // The cheap check for '%' avoids building the string after every character. For "
                // true\nbsh %" the prompt is cut off and trim leaves "true".
                if ((i == '%') && sb.toString().endsWith(BSH_DELIMITER)) {
                    sb = sb.delete(sb.length() - BSH_DELIMITER.length(), sb.length());
                    break;
                }
            }
            String ret = sb.toString().trim();
            if (ret.endsWith("\r\n")) {
                ret = ret.substring(0, ret.length() - 2);
            }
            return ret;
        } catch (IOException ex) {
            if (isRunning() && !EXIT_CMD.equals(command) && !CHECK_UP_CMD.equals(command))// if
                                                                                          // a
                                                                                          // normal
                                                                                          // response
                                                                                          // problem,
                                                                                          // log
                                                                                          // the
                                                                                          // exception
            {
                s_logger.error(command, ex);
            }
        } finally {
            try {
                reader.close();
                writer.close();
            } catch (IOException ex) {
                // it's fine...
            }
        }
        return "";
    }

    /**
     * Polls every 500 ms while the child is running. It reads the queued event count, then pulls
     * that many events, logging type 10 and raising event 41 for type 11. The isRunning checks
     * after each remote call stop the loop as soon as exit() or a timeout clears the state.
     */
    private void PollForMessages(TestExec ts) {
        int evtCount;

        while (isRunning()) {
            String szEvtCount = sendCommand("print(BootstrapManager.getEventsCount());");

            // Process has exited on another thread, we are outta here
            if (!isRunning())
                break;

            // Check for communication failure from the spawned process
            try {
                evtCount = Integer.parseInt(szEvtCount);
            } catch (NumberFormatException nfe) {
                s_logger.error(szEvtCount);
                // continue skips the 500 ms sleep, so a reply that does not parse, such as "", is
                // followed at once by another poll.
                continue;
            }

            for (int i = 0; i < evtCount; i++) {
                String rawData = sendCommand("print(BootstrapManager.pullEvent());");

                // "10:loaded" gives type 10 and data "loaded". With no colon, idx is -1 and
                // Math.max turns the prefix into "", which fails to parse, so the whole text is
                // handled as an error.
                int idx = rawData.indexOf(':');
                int evtType = EVENT_ERROR;
                String evtData = rawData;

                try {
                    evtType = Integer.parseInt(rawData.substring(0, Math.max(idx, 0)));
                    evtData = rawData.substring(idx + 1);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                if (evtType == EVENT_LOG) {
                    s_logger.info("Instance " + ts.getInstance() + ": " + evtData);
                } else if (evtType == EVENT_ERROR) {
                    int maxMissedTargets = ts.getStateInt(
                            WEB_APPLET_MAX_MISSED_TARGETS_KEY,
                            WEB_APPLET_MAX_MISSED_TARGETS_DEFAULT);
                    s_logger.error("Instance " + ts.getInstance() + ": " + evtData);
                    ts.raiseEvent(41, ts.getCurrentNodeName(), evtData);
                    // Post-increment means the check uses the count from before this error; the
                    // default of 0 therefore fails on the second error.
                    if ((m_missedTargets++) > maxMissedTargets) {
                        ts.raiseEvent(41, ts.getCurrentNodeName(),
                                "Exceeded max Swing Errors (" + maxMissedTargets + ")");
                        ts.setNextNode(TestCase.FAIL_NODE);
                    }
                }

                // Don't check for events if process has exited
                if (!isRunning()) {
                    break;
                }
            }

            // Process has exited on another thread, we are outta here
            if (!isRunning()) {
                break;
            }

            sleep(500);
        }
    }

    public boolean isRunning() {
        // The port check actually probes the socket, so every call costs a bind attempt and
        // possibly a connect.
        return (m_process != null) && (m_bshPort != 0) && isPortInUse(m_bshPort);
    }

    /**
     * While the port answers, it asks CHECK_UP_CMD with a 100 ms read timeout and does not sleep
     * between tries. Before that, it sleeps 100 ms between checks. It gives up only at the
     * deadline.
     */
    private boolean waitForRunning(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            if (isRunning()) {
                String running = sendCommand(CHECK_UP_CMD, 100);
                if (Boolean.toString(true).equals(running)) {
                    return true;
                }
            } else {
                sleep(100);
            }
        }
        return false;
    }

    /**
     * Tries to bind a server socket on the port; failing to bind is treated as "in use". Any
     * IOException counts as in use, not only a port conflict.
     */
    private static boolean isPortInUseAlt(int port) {
        if (!s_checkServerPort) {
            return false;
        }

        s_portLock.readLock().lock();
        ServerSocket ss = null;
        try {
            try {
                ss = new ServerSocket(port);
                ss.setReuseAddress(true);
                return false;
            } catch (IOException ex) {
                return true;
            } finally {
                try {
                    if (ss != null) {
                        ss.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        } finally {
            s_portLock.readLock().unlock();
        }
    }

    /**
     * A failed bind is enough to answer true. Otherwise a loopback connect is tried with a 10 s
     * timeout, and a successful connect means something is listening.
     */
    private static boolean isPortInUse(int port) {
        if (isPortInUseAlt(port)) {
            return true;
        }

        s_portLock.readLock().lock();
        try {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10000);
                return true;
            } catch (IOException ex) {
                return false;
            } finally {
                try {
                    s.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        } finally {
            s_portLock.readLock().unlock();
        }
    }

    /**
     * Moves round-robin through base to base + 39, skipping ports in use, for at most 40 tries.
     * With base 4000 and last 4039, the next candidate is (4039 + 1 - 4000) % 40 = 0, which is
     * 4000. If every try is in use, the last candidate is still returned. An exception returns 0.
     */
    private static synchronized int getFreePort() {
        s_portLock.writeLock().lock();
        try {
            int tries = 0;
            do {
                // Recycle after 40
                s_lastAllocatedPort = s_basePort + ((s_lastAllocatedPort + 1 - s_basePort) % 40);
            } while (isPortInUse(s_lastAllocatedPort) && (++tries < 40));
            return s_lastAllocatedPort;
        } catch (Exception ex) {
            return 0;
        } finally {
            s_portLock.writeLock().unlock();
        }
    }

    private static void sleep(int ms) {
        try {
            // An interrupt is printed and swallowed, and catching it clears the thread's interrupt
            // flag, so callers carry on as if the full time had passed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Splits args on spaces outside double quotes; quotes are stripped off except on Windows
    private static List<String> tokenize(String exe, String args) {
        List<String> cl = new ArrayList<String>();
        cl.add(exe);
        boolean inQuotes = false;
        char[] argsAsChars = args.toCharArray();
        StringBuilder sb = new StringBuilder();
        // A double quote toggles quoting and is kept in the token. `-cp "a b" Main` gives [-cp, "a
        // b", Main]. Consecutive spaces produce empty tokens, and empty args still adds one empty
        // token after exe.
        for (int i = 0; i < args.length(); i++) {
            if (argsAsChars[i] == '\"')
                inQuotes = !inQuotes;
            if ((argsAsChars[i] == ' ') && !inQuotes) {
                cl.add(sb.toString());
                sb = new StringBuilder();
            } else {
                sb.append(argsAsChars[i]);
            }
        }
        cl.add(sb.toString());
        // Off Windows, a token that both starts and ends with a quote loses them. This includes
        // exe itself, since the loop starts at index 0.
        if (!Utilities.isWindows())
            for (int i = 0; i < cl.size(); i++) {
                String arg = cl.get(i);
                if (arg.startsWith("\"") && arg.endsWith("\"")) {
                    cl.set(i, arg.substring(1, arg.length() - 1));
                }
            }
        return cl;
    }

    public static void main(String[] args) {
        // Probes port 81 and discards the result.
        isPortInUse(81);
    }

}
