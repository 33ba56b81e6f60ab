// Stand-in for the test tool's host type com.obvelor.lisa.gui.LisaPrefs: the user's preferences, kept for this session.
package com.obvelor.lisa.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LisaPrefs {

    private static final int MAX_HISTORY = 20;
    private static final LisaPrefs PREFS = new LisaPrefs();

    private final Map<String, List<String>> history = new LinkedHashMap<String, List<String>>();

    public static LisaPrefs getLisaPrefsObj() {
        return PREFS;
    }

    /** The values entered under the key, latest first. */
    public synchronized List<String> getHistory(String key) {
        List<String> h = history.get(key);
        return h == null ? new ArrayList<String>() : new ArrayList<String>(h);
    }

    public synchronized void addHistory(String key, String value) {
        List<String> h = history.computeIfAbsent(key, k -> new ArrayList<String>());
        h.remove(value);
        h.add(0, value);
        while (h.size() > MAX_HISTORY) {
            h.remove(h.size() - 1);
        }
    }
}
