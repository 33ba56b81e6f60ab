/*
 * Turns raw client events into three typed callbacks. An OnEvent argument is split on "::" into an
 * integer id and up to three strings, OnSave fetches the saved events from the source client, and
 * OnSetProp is split into one key and one value. Other event names are ignored, and any exception
 * is logged rather than thrown.
 */
package com.obvelor.lisa.web20.driver;

import com.obvelor.lisa.web20.types.IEventsList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Web20ClientEventAdapter implements Web20ClientEventListener {
    private static final Log s_logger = LogFactory.getLog("com.obvelor.lisa.web20.driver.Web20ClientEventAdapter");
    public void onEvent(Web20Client source, String evt, Object arg) {
        try {
            if(Web20Client.OnEvent.equals(evt)) {
                // Missing parts default to empty, e.g. "5::a::b" gives id 5, "a", "b" and an empty
                // gotoNode; an empty argument splits to [""], so parseInt throws and the error is
                // logged.
                String[] args = arg.toString().split("::");
                onTestEvent(source, Integer.parseInt(args.length>0 ? args[0] : "0"), 
                    args.length>1 ? args[1] : "", args.length>2 ? args[2] : "", args.length>3 ? args[3] : "");
            } else if(Web20Client.OnSave.equals(evt)) {
                onSave(source.saveEvents());
            } else if(Web20Client.OnSetProp.equals(evt)) {
                String[] keyVal = arg.toString().split("::");
                // Exactly two parts are needed: "k::v::w" is ignored, and so is "k::", because
                // split drops the trailing empty part.
                if(keyVal.length==2) {
                    onSetProp(keyVal[0], keyVal[1]);
                }
            }
        } catch(Exception e) {
            // Also catches the NullPointerException from a null arg, logging the event name
            // together with the argument.
            s_logger.error(evt + "(" + arg + ")", e);
        }
    }
    public abstract void onTestEvent(Web20Client source, int id, String shortDesc, String longDesc, String gotoNode);
    public abstract void onSave(IEventsList events);
    public abstract void onSetProp(String key, String value);
}
