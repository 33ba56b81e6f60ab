/*
 * Wraps one proxy object created from the browser executable under the install home, and turns
 * each Java method into a call by name on that proxy, casting whatever value comes back. The
 * constructor subscribes this object to thirteen named proxy events. onEvent relays each of them
 * to an optional listener after restoring the context class loader captured at construction. The
 * launch methods store the name the proxy returns, and that name then feeds getName, toString and
 * hashCode. exit unsubscribes the same events, calls Exit on the proxy and destroys it.
 */
package com.obvelor.lisa.web20.driver;

import com.obvelor.lisa.jdbridge.JDInvoker;
import com.obvelor.lisa.jdbridge.JDProxy;
import com.obvelor.lisa.jdbridge.JDProxyEventListener;
import com.obvelor.lisa.jdbridge.JDTransient;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.web20.types.EventsList;
import com.obvelor.lisa.web20.types.IEventsList;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Map;

@JDTransient
public class Web20Client implements JDProxyEventListener {
    /**
     * Event name strings, matched exactly: the constructor and exit subscribe and unsubscribe by
     * them, and listeners such as Web20ClientEventAdapter compare the incoming evt against them.
     */
    public static final String OnEcho      = "OnEcho";
    public static final String OnEnd       = "OnEnd";
    public static final String OnError     = "OnError";
    public static final String OnExit      = "OnExit";
    public static final String OnLaunch    = "OnLaunch";
    public static final String OnLoad      = "OnLoad";
    public static final String OnSave      = "OnSave";
    public static final String OnMessage   = "OnMessage";
    public static final String OnEvent     = "OnEvent";
    public static final String OnRun       = "OnRun";
    public static final String OnShown     = "OnShown";
    public static final String OnStart     = "OnStart";
    public static final String OnStep      = "OnStep";
    public static final String OnSetProp   = "OnSetProp";

    /**
     * Static, so it needs no client instance: it invokes SetGlobal on the Globals type of the same
     * executable, sending a null value as the empty string and any other value through toString.
     */
    public static void setGlobal(String key, Object value) {
        JDInvoker.invoke(Environment.LISA_HOME+"bin\\browser\\lisa_browser.exe", 
            "lisa_browser.Globals", "SetGlobal", new Object[]{key, value!=null ? value.toString() : ""});            
    }
    
    /**
     * Built as a field initializer, so the proxy already exists when the constructor body adds
     * listeners to it; each client gets its own proxy, created with no arguments.
     */
    private JDProxy m_proxyClient = JDProxy.newInstance(Environment.LISA_HOME+"bin\\browser\\lisa_browser.exe", 
        "lisa_browser.Load.EngineClient", new Object[0]);
       
    /**
     * May be null, in which case onEvent drops every event.
     */
    private Web20ClientEventListener m_clientListener;
    /**
     * Starts as the user.name property, or empty if that is unset, and is replaced by whatever
     * LaunchRecorder, LaunchLocal or Launch returns.
     */
    private String m_proxyName;
    /**
     * A weak reference does not keep the loader reachable; once it is collected, onEvent leaves
     * the thread's current context loader as it is.
     */
    private WeakReference<ClassLoader> m_classLoader;    
    /**
     * Set only by the two launch methods; launchLocal and launchRecorder leave it unchanged.
     */
    private boolean m_dynamic;
    private String m_testCaseID;
    
    public Web20Client(Web20ClientEventListener clientListener) {
        m_clientListener = clientListener;
        m_proxyName = System.getProperty("user.name", "");
        m_proxyClient.addListener(OnEcho, this);
        m_proxyClient.addListener(OnEnd, this);            
        m_proxyClient.addListener(OnError, this);
        m_proxyClient.addListener(OnExit, this);
        m_proxyClient.addListener(OnLaunch, this);
        m_proxyClient.addListener(OnLoad, this);
        m_proxyClient.addListener(OnSave, this);
        m_proxyClient.addListener(OnEvent, this);
        m_proxyClient.addListener(OnRun, this);
        m_proxyClient.addListener(OnShown, this);
        m_proxyClient.addListener(OnStart, this);
        m_proxyClient.addListener(OnStep, this);
        m_proxyClient.addListener(OnSetProp, this);
        // Taken from the constructing thread, so events delivered later run the listener with that
        // thread's loader.
        m_classLoader = new WeakReference<ClassLoader>(Thread.currentThread().getContextClassLoader());
    }
       
    public String getName() {
        return m_proxyName;
    }
    
    public void launchRecorder() {
        m_proxyName = (String)m_proxyClient.invoke("LaunchRecorder", new Object[0]);        
    }
    
    /**
     * The proxy returns the recorded events as XML, which clientToServerEvent converts before it
     * is parsed into a new EventsList; loadEvents performs the opposite conversion.
     */
    public IEventsList saveEvents() {
        String xml = (String)m_proxyClient.invoke("SaveToXML", new Object[0]);
        xml = SerializationHelper.clientToServerEvent(xml);
        return new EventsList().fromXML(new StringReader(xml));
    }
    
    public void launchLocal() {
        m_proxyName = (String)m_proxyClient.invoke("LaunchLocal", new Object[0]);
    }
    
    // launch with empty user name and password; the user is dynamic
    public void launch() {
        m_proxyName = (String)m_proxyClient.invoke("Launch", new Object[]{"",""});
        m_dynamic = true;
    }
    
    // the user is dynamic when no user name is given
    public void launch(String username, String password) {
        m_proxyName = (String) m_proxyClient.invoke("Launch", new Object[]{username, password});
        // A null or empty user name makes the user dynamic, e.g. launch("", "x") gives true, while
        // any non-empty name gives false.
        m_dynamic = (username==null || "".equals(username));
    }
    
    public boolean waitForServer(int timeout) {
        return ((Boolean)m_proxyClient.invoke("WaitForServer", new Object[]{timeout})).booleanValue();
    }   
    
    public boolean isDynamicUser() {
        return m_dynamic;
    }
    
    public boolean isRunning() {
        return ((Boolean)m_proxyClient.invoke("IsRunning", new Object[0])).booleanValue();
    }
        
    public boolean isReady() {
        return ((Boolean)m_proxyClient.invoke("IsReady", new Object[0])).booleanValue();
    }
    
    public boolean isRecorderVisible() {
        return ((Boolean)m_proxyClient.invoke("IsRecorderVisible", new Object[0])).booleanValue();
    }
    
    public boolean isPlaybackVisible() {
        return ((Boolean)m_proxyClient.invoke("IsPlaybackVisible", new Object[0])).booleanValue();
    }
        
    /**
     * Counts instances by the name lisa_browser, the same base name as the executable in the proxy
     * path.
     */
    public int getRunningInstances() {
        return ((Integer)m_proxyClient.invoke("GetRunningInstances", new Object[]{"lisa_browser"})).intValue();
    }
    
    public void activate() {
        m_proxyClient.invoke("Activate", new Object[0]);           
    }
    
    public void deactivate() {
        m_proxyClient.invoke("Deactivate", new Object[0]);
    }
    
    public void showRecorder() {
        m_proxyClient.invoke("ShowRecorder", new Object[0]);
    }
    
    public void hideRecorder() {
        m_proxyClient.invoke("HideRecorder", new Object[0]);
    }
    
    public void showPlayback() {
        m_proxyClient.invoke("ShowPlayback", new Object[0]);
    }
    
    public void navigateRecorder(String url) {
        m_proxyClient.invoke("NavigateRecorder", new Object[]{url});
    }
    
    public void setRecordingForAppType(String recAppType) {
        m_proxyClient.invoke("SetRecordingForAppType", new Object[]{recAppType});   
    }
    
    public void echo(String s) {
        m_proxyClient.invoke("Echo", new Object[]{s});
    }
    
    /**
     * Load, LoadEvents, LoadState, Unload, Reset, Run and Step all pass a trailing false flag to
     * the proxy.
     */
    public void load(String file, String config) {
        m_proxyClient.invoke("Load", new Object[]{file, config, Boolean.valueOf(false)});
    }
    
    /**
     * Writes the events as XML, converts them with serverToClientEvent and sends them along with
     * the state map.
     */
    public void loadEvents(IEventsList events, Map<String, Object> state) {
        StringWriter sw = new StringWriter();
        events.toXML(sw);
        m_proxyClient.invoke("LoadEvents", new Object[]{
            SerializationHelper.serverToClientEvent(sw.toString()), state, Boolean.valueOf(false)});
    }
    
    public void loadState(Map<String, Object> state) {
        m_proxyClient.invoke("LoadState", new Object[]{state, Boolean.valueOf(false)});
    }
        
    public Map<String, Object> saveState() {
        return (Map<String, Object>)m_proxyClient.invoke("SaveState", new Object[0]);
    }
    
    public void unload() {
        m_proxyClient.invoke("Unload", new Object[]{Boolean.valueOf(false)});
    }
    
    public void reset() {
        m_proxyClient.invoke("Reset", new Object[]{Boolean.valueOf(false)});
    }
    
    public void run() {
        m_proxyClient.invoke("Run", new Object[]{Boolean.valueOf(false)});
    }
    
    /**
     * Runs the single event identified by guid against the given state and returns the state map
     * the proxy hands back.
     */
    public Map<String, Object> step(String guid, Map<String, Object> state) {
        return (Map<String, Object>) m_proxyClient.invoke("Step", new Object[]{guid, state, Boolean.valueOf(false)});
    }
    
    /**
     * Removes the same thirteen listeners the constructor added before calling Exit, so that
     * events raised while exiting are not relayed; destroy comes last because Exit is itself a
     * call through the proxy.
     */
    public void exit() {
        m_proxyClient.removeListener(OnEcho, this);            
        m_proxyClient.removeListener(OnEnd, this);            
        m_proxyClient.removeListener(OnError, this);
        m_proxyClient.removeListener(OnExit, this);
        m_proxyClient.removeListener(OnLaunch, this);
        m_proxyClient.removeListener(OnLoad, this);
        m_proxyClient.removeListener(OnSave, this);
        m_proxyClient.removeListener(OnEvent, this);
        m_proxyClient.removeListener(OnRun, this);
        m_proxyClient.removeListener(OnShown, this);
        m_proxyClient.removeListener(OnStart, this);
        m_proxyClient.removeListener(OnStep, this);
        m_proxyClient.removeListener(OnSetProp, this);
        m_proxyClient.invoke("Exit", new Object[0]);         
        m_proxyClient.destroy();
    }
     
    /**
     * Unlike exit, this leaves the listeners registered and the proxy in place.
     */
    public void kill() {
        m_proxyClient.invoke("Kill", new Object[0]);
    }  
    
    public void screenshot(String toFile) {
        m_proxyClient.invoke("Screenshot", new Object[]{toFile});
    }
           
    /**
     * The window index and frame name pick the target; Web20DOMScripter always passes window 0 and
     * an empty frame, and keeps the returned map as its next state.
     */
    public Map<String, Object> llnavigate(int window, String frame, String url, Map<String, Object> state) {
        return (Map<String, Object>)m_proxyClient.invoke("LLNavigate", new Object[]{window, frame, url, state});
    }

    public Map<String, Object> llexecuteScript(int window, String frame, String script, Map<String, Object> state) {
        return (Map<String, Object>)m_proxyClient.invoke("LLExecuteScript", new Object[]{window, frame, script, state});        
    }
    
    /**
     * Called by the proxy for each subscribed event. The context class loader is set but never
     * restored afterwards. Any Throwable from the listener is printed and swallowed, so it never
     * propagates back into the proxy.
     */
    public void onEvent(JDProxy source, String evt, Object arg) {
        if(m_clientListener!=null) {
            ClassLoader cl = m_classLoader.get();
            if(cl!=null) {
                Thread.currentThread().setContextClassLoader(cl);
            }
            try {
                m_clientListener.onEvent(this, evt, arg);
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
    }
    
    public String toString() {
        return Web20Client.class.getName()+"@"+m_proxyName;
    }
    
    public int hashCode() {
        // Mixes the proxy's hash with the name's hash times 29, so the value changes when a launch
        // replaces the name.
        return m_proxyClient.hashCode() + 29 * m_proxyName.hashCode();
    }
    
    public boolean equals(Object o) {
        // Two clients compare equal whenever their hash codes match.
        return (o instanceof Web20Client) && o.hashCode()==hashCode();
    }    
    
    /**
     * Only stored and returned here.
     */
    public void setTestCaseID(String testCaseID) {
        m_testCaseID = testCaseID;
    }

    public String getTestCaseID() {
        return m_testCaseID;
    }
}
