package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.Coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * A client session with a server ("host:port"): connect opens it (the server answers
 * wm.server:connect and keeps the session under the "ssnid" cookie), invoke runs a service
 * (POST /invoke/folder/name, the input and output in the context's RPC coding) and disconnect
 * closes it. With a server list (setServers), invoke goes through clusterInvoke: a server that
 * can't be reached answers "retry", and the next one in the list is tried.
 */
public class Context extends BaseContext {

    protected String sessionID;

    public Context() {
        super();
    }

    public Context(Values context) {
        super(context);
    }

    /**
     * Opens a session with server as user (null for none).
     *
     * @throws ServiceException the server can't be reached or refuses the session.
     */
    public void connect(String server, String user, String pass) throws ServiceException {
        // Credentials are set first so the connect call already carries them.
        setAuthentication(user, pass);
        try {
            // There is no session id yet; the server assigns one through Set-Cookie.
            doConnect(server, basicAuth, null);
        } catch (ServiceException e) {
            // A ServiceException passes through unchanged; anything else is logged and wrapped.
            throw e;
        } catch (Exception e) {
            JournalLogger.logError(2, JournalLogger.FAC_CONTEXT, e.toString());
            throw new ServiceException(e);
        }
    }

    protected void doConnect(String srv, String authorization, String sid) throws Exception {
        if (!handlerSet)
            loadWmHandler();
        // doInvoke reads basicAuth and sessionID, so they must be set before the connect call.
        server = srv;
        basicAuth = authorization;
        sessionID = sid;
        connected = true;
        try {
            // Any failure, including an error answer, clears the session so the context is not
            // left marked connected.
            throwIfError(doInvoke("wm.server", "connect", new Values()));
        } catch (Exception e) {
            cleanupSession();
            throw e;
        }
    }

    public void disconnect() {
        // Does nothing when not connected. A failing disconnect call is only logged, and the
        // session is cleared anyway.
        if (!connected)
            return;
        try {
            doInvoke("wm.server", "disconnect", new Values());
        } catch (Exception e) {
            JournalLogger.logDebugPlus(1, 3, JournalLogger.FAC_CONTEXT);
        }
        cleanupSession();
    }

    protected void cleanupSession() {
        super.cleanupSession();
        // Drops the id so a later connect sends no old ssnid cookie.
        sessionID = null;
    }

    /**
     * Runs the service ifc:svc (folder and name) with input.
     *
     * @throws ServiceException the service failed, with the server's error, or the server could
     *         not be reached.
     */
    public IData invoke(String ifc, String svc, IData input) throws ServiceException {
        checkConnection();
        JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_CONTEXT, Strings.cat(ifc, ":", svc));
        IData out;
        try {
            // With a server list the call goes through clusterInvoke and may move on to other
            // servers; otherwise there is one exchange.
            out = isClusteredEnv() ? clusterInvoke(gServers, gMaxTries, ifc, svc, input) : doInvoke(ifc, svc, input);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        // An error record in the output is raised here, after the exchange itself succeeded.
        throwIfError(out);
        return out;
    }

    public Values invoke(String ifc, String svc, Values input) throws ServiceException {
        return Values.use(invoke(ifc, svc, (IData) input));
    }

    /**
     * One HTTP exchange with the current server: the input goes out in the RPC coding, the
     * output (or the server's error record) comes back in it.
     */
    protected IData doInvoke(String ifc, String svc, IData input) throws IOException, ServiceException {
        URLConnection uc = getURLConnection(ifc, svc);
        Coder coder = (Coder) getCoder();
        uc.setRequestProperty("Content-Type", coder.getContentType());
        // With fixedUri set, no Authorization header is sent even when credentials are.
        if (basicAuth != null && fixedUri == null)
            uc.setRequestProperty("Authorization", Strings.cat("Basic ", basicAuth));
        if (sessionID != null)
            uc.setRequestProperty("Cookie", Strings.cat("ssnid=", sessionID));
        if (locale != null)
            uc.setRequestProperty("Accept-Language", locale);
        OutputStream os = uc.getOutputStream();
        // A null input is sent as an empty Values.
        coder.encode(os, input == null ? new Values() : input);
        os.flush();
        InputStream is = uc.getInputStream();
        Values out;
        try {
            out = coder.decode(is);
        } finally {
            // The stream is closed even when decoding throws.
            is.close();
        }
        // getHeaderField gives a single Set-Cookie value, so ssnid must be in it. "ssnid=abc;
        // Path=/" sets sessionID to "abc". A header without ssnid keeps the old id.
        String cookie = uc.getHeaderField("Set-Cookie");
        int at = cookie == null ? -1 : cookie.indexOf("ssnid=");
        if (at >= 0) {
            int end = cookie.indexOf(';', at);
            // 6 is the length of "ssnid=".
            sessionID = cookie.substring(at + 6, end < 0 ? cookie.length() : end);
        }
        return out;
    }

    /**
     * Only IOException becomes a retry answer; ServiceException and other exceptions propagate.
     */
    protected IData clusterSvcInvoke(String IFC, String SVC, IData inData) throws Exception {
        try {
            return doInvoke(IFC, SVC, inData);
        } catch (IOException e) {
            // an unreachable server sends the cluster loop on to the next one
            JournalLogger.logDebugPlus(1, 2, JournalLogger.FAC_CONTEXT, e.toString());
            return new Values(new Object[][] {{RESULT_KEY, String.valueOf(CLUSTER_INVOKE_RETRY)},
                                              {RESULT_MSG_KEY, e.toString()}});
        }
    }

    protected Values clusterSvcInvoke(String IFC, String SVC, Values inData) throws Exception {
        return Values.use(clusterSvcInvoke(IFC, SVC, (IData) inData));
    }

    /**
     * Failure is returned as CLUSTER_CONNECT_FAILED, not thrown; doConnect has already cleared the
     * session.
     */
    protected int clusterConnect(String server, byte[] certificate, String authorization, String sessionID) {
        try {
            doConnect(server, authorization, sessionID);
            return CLUSTER_CONNECT_SUCCESS;
        } catch (Exception e) {
            JournalLogger.logDebugPlus(1, 2, JournalLogger.FAC_CONTEXT, e.toString());
            return CLUSTER_CONNECT_FAILED;
        }
    }

    protected void clusterCleanupConnection() {
        cleanupSession();
    }

    protected void clusterDisconnect() {
        disconnect();
    }

    /**
     * Always throws after clearing the session.
     */
    protected void clusterAbort() throws Exception {
        cleanupSession();
        throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_CON_TO_SERVER, "");
    }
}
