package com.wm.driver.comm.b2b.http;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkFactory;
import com.wm.io.comm.ILinkParameters;
import com.wm.util.comm.LinkParameters;

/**
 * Opens HTTP links (without a session: the session link is built directly).
 */
public class HTTPLinkFactory implements ILinkFactory {

    public static ILinkFactory create() {
        return new HTTPLinkFactory();
    }

    public ILink openLink(ILinkParameters parms) throws CommException {
        // parms must be LinkParameters or a ClassCastException follows; useSession is not read
        // here.
        return new HTTPLink((LinkParameters) parms);
    }
}
