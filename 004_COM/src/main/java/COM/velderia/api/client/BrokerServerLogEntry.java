package COM.velderia.api.client;

import java.util.Date;

/**
 * One entry of a broker server's log. Reply form: "count" then per entry
 * "time_ms type {message_id} {message_text}".
 */
public class BrokerServerLogEntry
{
    public BrokerDate time_stamp;
    // the kind of entry: 1 = information, 2 = warning, 3 = error
    public int type;
    public String entry_msg_id;
    public String entry_msg_text;

    static BrokerServerLogEntry[] parseInfos(String st)
    {
        int[] pos = { 0 };
        int count = (int) BrokerReply.nextNumber(st, pos);
        // A negative count gives an empty array instead of a NegativeArraySizeException.
        BrokerServerLogEntry[] entries = new BrokerServerLogEntry[Math.max(count, 0)];
        for (int i = 0; i < entries.length; i++) {
            BrokerServerLogEntry e = new BrokerServerLogEntry();
            // The time comes in milliseconds and goes into Date unscaled; 1000 is one second after
            // the epoch.
            e.time_stamp = new BrokerDate(new Date(BrokerReply.nextNumber(st, pos)));
            // The fields are read in reply order; reordering these reads shifts every later field.
            e.type = (int) BrokerReply.nextNumber(st, pos);
            e.entry_msg_id = BrokerReply.nextQuoted(st, pos);
            e.entry_msg_text = BrokerReply.nextQuoted(st, pos);
            entries[i] = e;
        }
        return entries;
    }
}
