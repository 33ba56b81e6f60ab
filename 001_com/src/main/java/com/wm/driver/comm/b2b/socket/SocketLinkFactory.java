package com.wm.driver.comm.b2b.socket;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkFactory;
import com.wm.io.comm.ILinkParameters;
import com.wm.util.comm.LinkParameters;

/**
 * Opens socket links: a session link when the link arguments say "useSession" is true.
 */
public class SocketLinkFactory implements ILinkFactory {

    public static ILinkFactory create() {
        return new SocketLinkFactory();
    }

    public ILink openLink(ILinkParameters parms) throws CommException {
        LinkParameters lp = (LinkParameters) parms;
        // A missing useSession argument, or any text but "true" in any case, opens a plain link;
        // WmConnectionParms writes this argument.
        if (Boolean.valueOf(lp.getArgs().getProperty("useSession")).booleanValue())
            return new SessionSocketLink(lp);
        return new SocketLink(lp);
    }
}
