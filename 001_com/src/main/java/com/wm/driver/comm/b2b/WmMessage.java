package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.io.comm.CommException;
import com.wm.io.comm.IMessage;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Properties;

/**
 * A message of the invoke message layer. On the wire it is one record: $uuid (the request id a
 * reply repeats), $cmd (the service, "folder:name"), $type, $header, $props, $data; a reply that
 * failed holds $errorInfo ($error, $localizedError, $errorType, $errorDump) instead of $data.
 */
public class WmMessage implements IMessage {

    public static final String UUID_KEY = "$uuid";
    public static final String CMD_KEY = "$cmd";
    public static final String TYPE_KEY = "$type";
    public static final String HEADER_KEY = "$header";
    public static final String PROPS_KEY = "$props";
    public static final String DATA_KEY = "$data";
    public static final String ERROR_INFO_KEY = "$errorInfo";

    protected String uuid;
    protected String cmd;
    protected int type;
    protected IData header;
    protected Properties props;
    protected IData data;
    protected IData encoded;
    protected CommException error;

    protected WmMessage(String uuid, String cmd, IData header, IData data, int type, Properties props) {
        this.uuid = uuid;
        this.cmd = cmd;
        this.header = header;
        this.data = data;
        this.type = type;
        this.props = props;
    }

    public static WmMessage createMessage(String uuid, String cmd, IData header, IData data, int type,
                                          Properties props) {
        return new WmMessage(uuid, cmd, header, data, type, props);
    }

    /**
     * @return the message held in its wire record.
     */
    public static WmMessage createMessage(IData record) {
        // $props is copied into a new Properties; without it props stays null.
        Values v = Values.use(record);
        Properties props = null;
        Values p = v.getValues(PROPS_KEY);
        if (p != null) {
            props = new Properties();
            for (Enumeration e = p.keys(); e.hasMoreElements();) {
                String k = (String) e.nextElement();
                props.put(k, p.get(k));
            }
        }
        // A $type that is missing or not an Integer gives 0.
        Object t = v.get(TYPE_KEY);
        // $header and $data must be IData if present; any other value throws ClassCastException.
        WmMessage m = new WmMessage(v.getString(UUID_KEY), v.getString(CMD_KEY), (IData) v.get(HEADER_KEY),
                (IData) v.get(DATA_KEY), t instanceof Integer ? ((Integer) t).intValue() : 0, props);
        // Keeping the received record makes getIData return it unchanged instead of rebuilding it.
        m.encoded = record;
        return m;
    }

    /**
     * @return a reply to msg: the same id and command, carrying data.
     */
    public static WmMessage createCorelatedMessage(WmMessage msg, IData data) {
        // The reply keeps the request's id so the requester can match it; it carries no header or
        // properties.
        return new WmMessage(msg.uuid, msg.cmd, null, data, msg.type, null);
    }

    /**
     * Marks msg with a WmCommException when its record holds $errorInfo.
     */
    public static void checkForError(WmMessage msg) {
        IData rec = msg.getIData();
        IDataCursor c = rec.getCursor();
        // Only the presence of $errorInfo counts, whatever its value.
        boolean failed = c.first(ERROR_INFO_KEY);
        c.destroy();
        if (failed)
            msg.setError(new WmCommException(rec));
    }

    /** @return the wire record of this message. */
    public IData getIData() {
        // A record built below is not cached, so each call builds a new one.
        if (encoded != null)
            return encoded;
        IData rec = IDataFactory.create();
        IDataCursor c = rec.getCursor();
        // Inserting after a fresh cursor appends, so keys follow the order $uuid, $cmd, $type,
        // $header, $props, $data; $uuid, $cmd and $type are written even when null or 0.
        c.insertAfter(UUID_KEY, uuid);
        c.insertAfter(CMD_KEY, cmd);
        c.insertAfter(TYPE_KEY, Integer.valueOf(type));
        if (header != null)
            c.insertAfter(HEADER_KEY, header);
        if (props != null) {
            Values p = new Values();
            for (Enumeration e = props.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                // Keys are turned to strings with String.valueOf.
                p.put(String.valueOf(k), props.get(k));
            }
            c.insertAfter(PROPS_KEY, p);
        }
        if (data != null)
            c.insertAfter(DATA_KEY, data);
        c.destroy();
        return rec;
    }

    public String getUUID() {
        return uuid;
    }

    public String getCommand() {
        return cmd;
    }

    public int getType() {
        return type;
    }

    public IData getHeader() {
        return header;
    }

    public Properties getProperties() {
        return props;
    }

    public IData getData() {
        return data;
    }

    public CommException getError() {
        return error;
    }

    public void setError(CommException error) {
        this.error = error;
    }
}
