package COM.velderia.api.client;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XA resource of a transactional client: XA branches are broker transactions whose external
 * id is the text form of the Xid ("formatId:globalId:branchId", the ids in hexadecimal).
 */
public class BrokerXAResource implements XAResource
{
    // the broker's answer to prepare when the transaction has nothing to commit
    private static final int PREPARE_READ_ONLY = 1;

    private final BrokerTransactionalClient client;
    /**
     * In seconds; zero until setTransactionTimeout is called, and read only when a branch is begun
     * or joined.
     */
    private int timeout;

    public BrokerXAResource(BrokerTransactionalClient client)
    {
        this.client = client;
    }

    static String toExternalId(Xid xid)
    {
        // For format 4660, global id {0x01, 0xff} and an empty branch qualifier this gives
        // "4660:01ff:", which toXid reads back.
        return xid.getFormatId() + ":" + hex(xid.getGlobalTransactionId()) + ":" + hex(xid.getBranchQualifier());
    }

    private static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking after the shift keeps the sign bits out: byte 0xff gives "ff", not a
            // negative digit. Digits come out in lower case.
            sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // The Xid an external id stands for, or null if it is not one of ours.
    static Xid toXid(String external_id)
    {
        // The -1 limit keeps trailing empty parts, so an id with an empty branch qualifier still
        // splits into three.
        final String[] parts = external_id.split(":", -1);
        if (parts.length != 3) {
            return null;
        }
        // A non-numeric format or a non-hex digit throws NumberFormatException, which marks the id
        // as foreign instead of failing recovery.
        try {
            final int format = Integer.parseInt(parts[0]);
            final byte[] global = unhex(parts[1]);
            final byte[] branch = unhex(parts[2]);
            return new Xid() {
                public int getFormatId() { return format; }
                public byte[] getGlobalTransactionId() { return global; }
                public byte[] getBranchQualifier() { return branch; }
            };
        }
        catch (NumberFormatException ex) {
            return null;
        }
    }

    private static XAException xa(BrokerException ex)
    {
        // Invalid or closed transactions map to XAER_NOTA, a lost connection to XAER_RMFAIL,
        // anything else to XAER_RMERR; the broker exception stays as the cause.
        int code = XAException.XAER_RMERR;
        if (ex instanceof BrokerInvalidTxException || ex instanceof BrokerTxClosedException) {
            code = XAException.XAER_NOTA;
        }
        else if (ex instanceof BrokerConnectionClosedException || ex instanceof BrokerCommFailureException) {
            code = XAException.XAER_RMFAIL;
        }
        XAException xa = new XAException(code);
        xa.initCause(ex);
        return xa;
    }

    public void start(Xid xid, int flags) throws XAException
    {
        try {
            // TMRESUME continues a suspended branch; otherwise TMJOIN joins an existing broker
            // transaction and any other flags begin a new one.
            if ((flags & TMRESUME) != 0) {
                client.resume(toExternalId(xid));
            }
            else {
                client.beginTransaction(toExternalId(xid),
                                        (flags & TMJOIN) != 0 ? BrokerTransactionalClient.JOIN_EXISTING_TRANSACTION
                                                              : BrokerTransactionalClient.BEGIN_NEW_TRANSACTION,
                                        timeout);
            }
        }
        catch (BrokerException ex) {
            throw xa(ex);
        }
    }

    public void end(Xid xid, int flags) throws XAException
    {
        try {
            // TMSUSPEND only suspends; TMFAIL ends the branch in abort mode, and every other end,
            // TMSUCCESS included, in commit mode.
            if ((flags & TMSUSPEND) != 0) {
                client.suspend(toExternalId(xid));
            }
            else if ((flags & TMFAIL) != 0) {
                client.endTransaction(toExternalId(xid), BrokerTransactionalClient.TRANSACTION_END_ABORT);
            }
            else {
                client.endTransaction(toExternalId(xid), BrokerTransactionalClient.TRANSACTION_END_COMMIT);
            }
        }
        catch (BrokerException ex) {
            throw xa(ex);
        }
    }

    public int prepare(Xid xid) throws XAException
    {
        try {
            // Only the broker's read-only answer becomes XA_RDONLY; any other answer is reported
            // as XA_OK.
            return client.prepare(toExternalId(xid)) == PREPARE_READ_ONLY ? XA_RDONLY : XA_OK;
        }
        catch (BrokerException ex) {
            throw xa(ex);
        }
    }

    public void commit(Xid xid, boolean onePhase) throws XAException
    {
        try {
            client.commit(toExternalId(xid));
        }
        catch (BrokerException ex) {
            throw xa(ex);
        }
    }

    public void rollback(Xid xid) throws XAException
    {
        try {
            client.abort(toExternalId(xid));
        }
        catch (BrokerException ex) {
            throw xa(ex);
        }
    }

    public void forget(Xid xid) throws XAException
    {
        try {
            client.forget(toExternalId(xid));
        }
        catch (BrokerException ex) {
            throw xa(ex);
        }
    }

    public Xid[] recover(int flag) throws XAException
    {
        try {
            String[] ids = client.recover(flag);
            java.util.List<Xid> xids = new java.util.ArrayList<Xid>();
            // A null list from the broker gives an empty array, and ids not in the Xid text form
            // are skipped.
            for (int i = 0; ids != null && i < ids.length; i++) {
                Xid xid = toXid(ids[i]);
                if (xid != null) {
                    xids.add(xid);
                }
            }
            return xids.toArray(new Xid[0]);
        }
        catch (BrokerException ex) {
            throw xa(ex);
        }
    }

    public boolean isSameRM(XAResource other) throws XAException
    {
        if (!(other instanceof BrokerXAResource)) {
            return false;
        }
        BrokerTransactionalClient c = ((BrokerXAResource) other).client;
        try {
            // String.valueOf makes two null broker names compare equal; any exception while asking
            // counts as a different resource manager.
            return c.getBrokerHost().equals(client.getBrokerHost())
                && c.getBrokerPort() == client.getBrokerPort()
                && String.valueOf(c.getBrokerName()).equals(String.valueOf(client.getBrokerName()));
        }
        catch (Exception ex) {
            return false;
        }
    }

    public int getTransactionTimeout() throws XAException
    {
        return timeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException
    {
        // Every value is accepted; it applies to branches started after this call.
        timeout = seconds;
        return true;
    }
}
