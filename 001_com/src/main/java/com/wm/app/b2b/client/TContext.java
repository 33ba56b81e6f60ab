package com.wm.app.b2b.client;

import com.wm.app.b2b.util.tx.TXJobException;
import com.wm.data.IData;
import com.wm.security.TrustManager;
import com.wm.util.Values;

import java.io.IOException;

/**
 * The context of transactional (guaranteed delivery) jobs: the job manager runs each job's calls
 * to the server's wm.server.tx services through it, on its own threads.
 */
public class TContext extends Context {

    public TContext() {
        super();
    }

    /** Hands this context's SSL credentials to the current (job) thread. */
    public void updateCredentials() {
        TrustManager.setKeyAndChain(gSSLCredentials);
    }

    /**
     * Runs a service of a job. A server that can't be reached (also one that went down and lost
     * the session, which is then opened again on the next call) gives a transient TXJobException,
     * so the job is tried again.
     *
     * @throws ServiceException the service failed.
     */
    public Values clusterInvokeJob(String ifc, String svc, Values in) throws ServiceException, TXJobException {
        try {
            // Also reopens a session that cleanupSession dropped after an earlier IOException.
            if (!connected)
                doConnect(server, basicAuth, null);
            IData out = isClusteredEnv() ? clusterInvoke(gServers, gMaxTries, ifc, svc, (IData) in)
                                         : doInvoke(ifc, svc, in);
            throwIfError(out);
            return Values.use(out);
        } catch (ServiceException e) {
            throw e;
        } catch (IOException e) {
            // Drops the session so the next try reconnects; the IOException makes the
            // TXJobException transient.
            cleanupSession();
            throw new TXJobException(e);
        } catch (Exception e) {
            // Any other failure is wrapped but is not transient.
            throw new TXJobException(e);
        }
    }
}
