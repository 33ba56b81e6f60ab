package COM.velderia.api.client;

import java.util.Date;

/**
 * One activity trace of a broker: its sequence number, when it happened, what kind of activity
 * (e.g. "publish", "connect") and on what (a client id or event type). The broker sends a list as
 * "count" then per trace "seqn time_ms {key} {data}".
 */
public class BrokerTraceEvent
{
    public int seqn;
    public BrokerDate time;
    public String key;
    public String data;

    static BrokerTraceEvent[] parseTraces(String st)
    {
        int[] pos = { 0 };
        int count = (int) BrokerReply.nextNumber(st, pos);
        // A negative count gives an empty array instead of a NegativeArraySizeException.
        BrokerTraceEvent[] traces = new BrokerTraceEvent[Math.max(count, 0)];
        for (int i = 0; i < traces.length; i++) {
            BrokerTraceEvent t = new BrokerTraceEvent();
            // Cast to int from the long read. The time that follows is in milliseconds, passed to
            // Date unscaled.
            t.seqn = (int) BrokerReply.nextNumber(st, pos);
            t.time = new BrokerDate(new Date(BrokerReply.nextNumber(st, pos)));
            t.key = BrokerReply.nextQuoted(st, pos);
            t.data = BrokerReply.nextQuoted(st, pos);
            traces[i] = t;
        }
        return traces;
    }
}
