package com.wm.driver.comm.b2b;

import com.wm.data.IData;

import java.util.Properties;

/**
 * A message that runs a service of the server: its command names the service ("folder:name").
 */
public class InvokeMessage extends WmMessage {

    protected InvokeMessage(String uuid, String cmd, IData header, IData data, int type, Properties props) {
        super(uuid, cmd, header, data, type, props);
    }

    /**
     * The service name becomes the message command, so callers pass "folder:name".
     */
    public static WmMessage createMessage(String uuid, String service, IData header, IData data, int type,
                                          Properties props) {
        return new InvokeMessage(uuid, service, header, data, type, props);
    }
}
