// Stand-in for the test tool's host type com.obvelor.lisa.jdbridge.JDProxy: a Java handle on a .NET object behind the Java/.NET bridge.
package com.obvelor.lisa.jdbridge;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the event listeners and hands them the events the .NET object raises; calls on the
 * object need the bridge (Windows only), which this stand-in does not hold, and report so.
 */
public class JDProxy {

    private final String assembly;
    private final String type;
    private final Map<String, List<JDProxyEventListener>> listeners = new ConcurrentHashMap<String, List<JDProxyEventListener>>();
    private volatile boolean destroyed;

    private JDProxy(String assembly, String type) {
        this.assembly = assembly;
        this.type = type;
    }

    /** A handle on a new object of the type; the object is made on the first call. */
    public static JDProxy newInstance(String assembly, String type, Object[] args) {
        return new JDProxy(assembly, type);
    }

    public void addListener(String evt, JDProxyEventListener l) {
        listeners.computeIfAbsent(evt, k -> new CopyOnWriteArrayList<JDProxyEventListener>()).add(l);
    }

    public void removeListener(String evt, JDProxyEventListener l) {
        List<JDProxyEventListener> list = listeners.get(evt);
        if (list != null) {
            list.remove(l);
        }
    }

    /** Delivers an event of the .NET object to the listeners of that event. */
    public void fireEvent(String evt, Object arg) {
        List<JDProxyEventListener> list = listeners.get(evt);
        if (list != null) {
            for (JDProxyEventListener l : list) {
                l.onEvent(this, evt, arg);
            }
        }
    }

    public Object invoke(String method, Object[] args) {
        if (destroyed) {
            throw new IllegalStateException("Proxy on " + type + " is destroyed");
        }
        throw new IllegalStateException(JDInvoker.unavailable("call " + type + "." + method + " in " + assembly));
    }

    public void destroy() {
        destroyed = true;
        listeners.clear();
    }
}
