package com.gxs.iefe.tge;

import java.util.Arrays;
import java.util.List;

/** Test double of the agent-side class the TGES script calls: it records the call it gets. */
public class TgesToWm {

    /**
     * Static so the test can read it after the step has made its own instance; each call replaces
     * it.
     */
    public static List<String> lastCall;

    private final List<String> target;

    public TgesToWm(String rpcListener, String userId, String password, String folder, String service) {
        target = Arrays.asList(rpcListener, userId, password, folder, service);
    }

    public void dumpDirectToWm(String eventXml, boolean flag, String iLog) {
        // Arrays.asList gives a fixed-size list, so the call is copied into a new list before the
        // call's arguments are added.
        lastCall = new java.util.ArrayList<String>(target);
        lastCall.addAll(Arrays.asList(eventXml, String.valueOf(flag), iLog));
    }
}
