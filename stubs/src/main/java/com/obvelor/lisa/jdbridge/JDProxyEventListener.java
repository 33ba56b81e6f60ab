// Stand-in for the test tool's host type com.obvelor.lisa.jdbridge.JDProxyEventListener: receives events a .NET object raises.
package com.obvelor.lisa.jdbridge;

public interface JDProxyEventListener {

    void onEvent(JDProxy source, String evt, Object arg);
}
