package COM.velderia.api.client;

import java.util.Date;

/**
 * The state of a broker server's log: the times of its first and last entries and how many
 * entries it holds. Reply form: "first_ms last_ms num_entries".
 */
public class BrokerServerLogInfo
{
    public BrokerDate first_entry;
    public BrokerDate last_entry;
    public int num_entries;

    static BrokerServerLogInfo parseInfo(String st)
    {
        int[] pos = { 0 };
        BrokerServerLogInfo info = new BrokerServerLogInfo();
        // Both times are epoch milliseconds, passed to Date unscaled.
        info.first_entry = new BrokerDate(new Date(BrokerReply.nextNumber(st, pos)));
        info.last_entry = new BrokerDate(new Date(BrokerReply.nextNumber(st, pos)));
        // Cast to int from the long that nextNumber reads.
        info.num_entries = (int) BrokerReply.nextNumber(st, pos);
        return info;
    }
}
