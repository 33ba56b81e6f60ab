/*
 * Adds a simpler scripting layer over Web20Client: navigate and exec always target window 0 with
 * an empty frame, pass a single state map through successive proxy calls and read their results
 * from its keys. The static get reuses a scripter stored in a test execution's state under a fixed
 * key, or creates one, launches it and registers a test-event listener that exits and kills it.
 * Class initialization throws UnsupportedOperationException, surfacing as
 * ExceptionInInitializerError, unless the platform is Windows and one of the listed framework
 * directories exists; otherwise the CLR is started first.
 */
package com.obvelor.lisa.web20.driver;

import com.obvelor.lisa.coordinator.Instance;
import com.obvelor.lisa.jdbridge.JDInvoker;
import com.obvelor.lisa.jdbridge.JDTransient;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestEventListener;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.web20.types.IEventsList;
import com.obvelor.util.Utilities;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JDTransient
public class Web20DOMScripter extends Web20Client {
    private final static String SEP = System.getProperty("file.separator");
    private final static String DN2DIR = "Microsoft.NET"+SEP+"Framework"+SEP+"v2.0.50727";
    private final static String DN30DIR = "Microsoft.NET"+SEP+"Framework"+SEP+"v3.0";
    private final static String DN35DIR = "Microsoft.NET"+SEP+"Framework"+SEP+"v3.5";
    private final static int DEFAULT_LOAD_TIMEOUT = 10000;
    private final static String WEB_SCRIPTER_KEY = "lisa.browser.scripter.key";

    static {
        // The framework directories are looked up under the directory named by the windir
        // environment variable.
        String sysDir = System.getenv("windir");
        boolean canUse = Utilities.isWindows() && (new File(sysDir+SEP+DN2DIR).exists() 
                            || new File(sysDir+SEP+DN30DIR).exists() 
                            || new File(sysDir+SEP+DN35DIR).exists());
        if(canUse) {
            JDInvoker.startCLR();
        } else {
            throw new UnsupportedOperationException("Web20DOMScripter usage requires Windows and .NET platforms");
        }
    }

    /**
     * Uses the default wait of 10000 for the server.
     */
    public static Web20DOMScripter get(TestExec ts) {
        return get(ts, DEFAULT_LOAD_TIMEOUT);
    }
    
    /**
     * The execution bound to the current thread takes precedence: when there is one, its stored
     * scripter replaces the one found in ts, and a new scripter is stored there and launched with
     * the user.name property and an empty password. Without one, ts holds the scripter and it is
     * launched locally. Only a newly created scripter waits for the server and then pauses one
     * more second; an existing one is returned at once.
     */
    public static Web20DOMScripter get(TestExec ts, int timeout) {
        TestExec tts = Instance.getThisThreadsTestExec();
        Web20DOMScripter client = (Web20DOMScripter)ts.getStateValue(WEB_SCRIPTER_KEY);
        if(tts!=null) {
            client = (Web20DOMScripter)tts.getStateValue(WEB_SCRIPTER_KEY);
        }
        if(client==null) {
            client = new Web20DOMScripter(null);
            if(tts!=null) {
                // Stored before registerForTestEvents, which reads the client back from this same
                // state.
                tts.setStateValue(WEB_SCRIPTER_KEY, client);
                registerForTestEvents(tts);
                client.launch(System.getProperty("user.name"), "");
            } else {
                ts.setStateValue(WEB_SCRIPTER_KEY, client);
                registerForTestEvents(ts);
                // running local
                client.launchLocal();
            }
            client.waitForServer(timeout);
            try { Thread.sleep(1000); } catch(InterruptedException e) { e.printStackTrace(); }
        }
        return client;
    }
    
    // clear state on scripter exit
    public void exit() {
        super.exit();
        TestExec ts = Instance.getThisThreadsTestExec();
        if(ts!=null) ts.removeState(WEB_SCRIPTER_KEY);
    }
    
    /**
     * Starts empty and is replaced by the map each navigate or exec returns; the getLast methods
     * read their values from it.
     */
    private Map<String, Object> m_state;
    /**
     * A set, so importing the same path twice still injects it only once per exec, in no fixed
     * order.
     */
    private Set<String> m_imports;
    
    public Web20DOMScripter(Web20ClientEventListener clientListener) {
        super(clientListener);
        m_state = new HashMap<String, Object>();
        m_imports = new HashSet<String>();
    }
    
    public String navigate(String url) {
        m_state = super.llnavigate(0, "", url, m_state);
        return (String)m_state.get("event.response");
    }
    
    /**
     * Before every script, each imported library is injected through lisa.jsimport, and the map
     * returned by those calls is discarded. A script that names an existing file is imported the
     * same way; anything else runs as script text. Backslashes are doubled so a Windows path
     * survives inside the single-quoted literal, e.g. C:\a\b.js becomes 'C:\\a\\b.js'.
     */
    public Object exec(String script) {
        for(String imp : m_imports) {
            super.llexecuteScript(0, "", "return lisa.jsimport(document, '"+imp.replace("\\", "\\\\")+"');", m_state);
        }
        if(new File(script).exists()) {
            m_state = super.llexecuteScript(0, "", "return lisa.jsimport(document, '"+script.replace("\\", "\\\\")+"');", m_state);
        } else {
            m_state = super.llexecuteScript(0, "", script, m_state);
        }
        return m_state.get("event.response");
    }
    
    public void importLib(String script) {
        m_imports.add(script);
    }
    
    public int getLastResponseTime() {
        String szResponseTime = (String)m_state.get("event.response.time");
        // Returns -1 before any navigate or exec has recorded a time; a non-numeric value throws
        // NumberFormatException.
        return szResponseTime != null ? Integer.parseInt(szResponseTime) : -1;
    }
    
    public String getLastError() {
        return (String)m_state.get("event.script.error");
    }
    
    public String getLastDialog() {
        return (String)m_state.get("event.script.dialog");
    }    
    
    // exit and kill the scripter client when test event 24 arrives
    private static void registerForTestEvents(final TestExec ts) {
        final Web20DOMScripter client = (Web20DOMScripter)ts.getStateValue(WEB_SCRIPTER_KEY);
        ts.getTestEventMgr().addListener(new TestEventListener() {
            public void testEvent(TestEvent e) throws Exception {
                if(e.getEventId() == 24) {
                    synchronized(ts) {
                    	if(ts.getStateValue(WEB_SCRIPTER_KEY) != null) {
	                        client.exit(); 
	                        // give the client time to close
	                        try { Thread.sleep(100); } catch(InterruptedException ex) { ex.printStackTrace(); }
	                        client.kill();
                    	}
                    }
                }
            }
        }, TestEvent.terseFilter);
    }
    
    /**
     * Manual run: launches locally with an adapter that prints its callbacks, imports one library,
     * navigates, runs a script file, then waits forever on a private lock so events keep printing.
     */
    public static void main(String[] args) throws InterruptedException {
        Web20DOMScripter client = new Web20DOMScripter(new Web20ClientEventAdapter() {
            public void onTestEvent(Web20Client source, int id, String shortDesc, String longDesc, String gotoNode) {
                System.out.println(TestEvent.getNameFromID(id)+": "+shortDesc+" - "+longDesc);
            }
            public void onSave(IEventsList events) {
                System.out.println("Saved "+events.size()+" events");
            }
            public void onSetProp(String key, String value) {
                System.out.println("Set property: "+key+" = "+value);
            }
        });  
        client.launchLocal();
        client.waitForServer(5000);
        client.importLib("C:/prototype.js");
        client.navigate("http://www.google.com");
        client.exec("C:/google.js");
        Object lock = new Object();
        synchronized(lock) { lock.wait(); }
    }

}
