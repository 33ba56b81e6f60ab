package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.client.TContext;
import com.wm.data.IData;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * A transactional job run on a remote server through a TContext: the service it runs (ifc, svc),
 * the id the server gave it (the remote tid), the job it must wait for (followTid), and whether it
 * is one-way (ended once executed), dispatched (active) and invoked.
 */
public class TXRmtJob extends TXJob {

    private final TContext context;
    private String ifc;
    private String svc;
    private String rmtTid;
    private String followTid;
    private boolean oneWay;
    private transient boolean active; // dispatched in this program, not in the one that stored it
    private boolean invoked;
    private final Object syncObject = new Object[0]; // a lock that serializes with the job

    public TXRmtJob(String tid, TContext context, long ttl) {
        super(tid, ttl);
        this.context = context;
    }

    public Object getContext() {
        // Returned as Object although the field is a TContext.
        return context;
    }

    /** Gives the job its service and input; the job becomes pending. */
    public void start(String ifc, String svc, IData data) {
        this.ifc = ifc;
        this.svc = svc;
        // The input is the job's data until done() replaces it with the output.
        this.data = data;
        // The job becomes pending from any state it was in.
        status = PENDING;
        touch();
        JournalLogger.logDebugPlus(3, 2, JournalLogger.FAC_TRXJOB, getStatusMsg());
    }

    /** Keeps the service's output; the job is done. */
    public void done(Values out) {
        data = out;
        status = DONE;
        touch();
        JournalLogger.logDebugPlus(3, 4, JournalLogger.FAC_TRXJOB, getStatusMsg());
    }

    public void restart() {
        super.restart();
        // A restarted job must be invoked again; the base class clears its tries and age.
        invoked = false;
    }

    public String getIfc() {
        return ifc;
    }

    public String getSvc() {
        return svc;
    }

    public String getRmtTid() {
        return rmtTid;
    }

    public void setRmtTid(String rmtTid) {
        this.rmtTid = rmtTid;
    }

    public boolean needsRmtTid() {
        // True until the server's tid is set; setting null makes it needed again.
        return rmtTid == null;
    }

    public String getFollowTid() {
        return followTid;
    }

    public void setFollowTid(String followTid) {
        this.followTid = followTid;
    }

    public boolean isOneWay() {
        return oneWay;
    }

    public void setOneWay(boolean oneWay) {
        this.oneWay = oneWay;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isInvoked() {
        return invoked;
    }

    public void setInvoked(boolean invoked) {
        this.invoked = invoked;
    }

    /** @return the lock a non-blocking retrieve and the executor share for the invoked flag. */
    public Object getObjectToSync() {
        return syncObject;
    }

    public String getStatusMsg() {
        // Service and remote tid show once known, e.g. "tid=t1 status=PENDING svc=a:b rmtTid=r1".
        return super.getStatusMsg() + (svc != null ? " svc=" + ifc + ":" + svc : "")
                + (rmtTid != null ? " rmtTid=" + rmtTid : "");
    }
}
