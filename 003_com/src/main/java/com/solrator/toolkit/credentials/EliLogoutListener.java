/*
 * Forwards a logout notification to the held JNIELI object after writing a trace entry; the object
 * is set once by the constructor.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

final class EliLogoutListener implements LogoutListener {

    private static TraceLog log = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.credentials.l", "ELILogoutListener");

    JNIELI eli;

    EliLogoutListener(JNIELI eli) {
	super();
	this.eli = eli;
    }

    public void logout() {
	log.trace("Logging out");
	this.eli.logout();
    }

}
