package COM.velderia.api.client;

import java.util.Date;

/**
 * One record of a broker server's audit log. Reply form: "count" then per record
 * "time_ms operation {user} {object} {detail}".
 */
public class BrokerAuditLogEntry
{
    public BrokerDate time_stamp;
    // the audited operation code
    public short operation;
    public String user_name;
    public String object_name;
    public String detail;

    static BrokerAuditLogEntry[] parseInfos(String st)
    {
        int[] pos = { 0 };
        // A blank reply means no records. A negative count also gives an empty array.
        int count = st.trim().length() == 0 ? 0 : (int) BrokerReply.nextNumber(st, pos);
        BrokerAuditLogEntry[] entries = new BrokerAuditLogEntry[Math.max(count, 0)];
        for (int i = 0; i < entries.length; i++) {
            BrokerAuditLogEntry e = new BrokerAuditLogEntry();
            // The first number is read as milliseconds since the epoch, as java.util.Date takes
            // it.
            e.time_stamp = new BrokerDate(new Date(BrokerReply.nextNumber(st, pos)));
            // Narrowed to short, so values outside the short range wrap.
            e.operation = (short) BrokerReply.nextNumber(st, pos);
            e.user_name = BrokerReply.nextQuoted(st, pos);
            e.object_name = BrokerReply.nextQuoted(st, pos);
            e.detail = BrokerReply.nextQuoted(st, pos);
            entries[i] = e;
        }
        return entries;
    }

    // A list of operation codes: "count code...".
    static short[] parseShorts(String st)
    {
        int[] pos = { 0 };
        // As in parseInfos: a blank reply or a negative count gives an empty array.
        int count = st.trim().length() == 0 ? 0 : (int) BrokerReply.nextNumber(st, pos);
        short[] codes = new short[Math.max(count, 0)];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = (short) BrokerReply.nextNumber(st, pos);
        }
        return codes;
    }
}
