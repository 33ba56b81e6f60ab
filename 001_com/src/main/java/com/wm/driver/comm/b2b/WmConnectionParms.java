package com.wm.driver.comm.b2b;

import com.wm.util.comm.LinkParameters;

import java.util.Properties;

/**
 * The details WmConnectionFactory builds a connection from: the transport (1 HTTP, 3 socket),
 * the quality of service (2 request/reply, 1 guaranteed delivery), whether the link keeps a
 * session, whether it is secure, the server ("host:port") and the credentials.
 */
public class WmConnectionParms {

    private final int transportType;
    private final int qos;
    private final boolean useSession;
    private final boolean secure;
    private final LinkParameters linkParms;

    public WmConnectionParms(String server, int transportType, int qos, boolean useSession, boolean secure,
                             WmSecurityContext security) {
        // The transport and quality of service are stored unchecked.
        this.transportType = transportType;
        this.qos = qos;
        this.useSession = useSession;
        this.secure = secure;
        // The flags are also passed as text in the link arguments, where SocketLinkFactory and
        // SocketLink read them back with Boolean.valueOf; renaming these keys changes which link
        // is opened.
        Properties args = new Properties();
        args.put("secure", String.valueOf(secure));
        args.put("useSession", String.valueOf(useSession));
        linkParms = new LinkParameters(server, args, security);
    }

    public int getTransportType() {
        return transportType;
    }

    public int getQOS() {
        return qos;
    }

    public boolean getUseSession() {
        return useSession;
    }

    public boolean isSecure() {
        return secure;
    }

    public LinkParameters getLinkParameters() {
        return linkParms;
    }
}
