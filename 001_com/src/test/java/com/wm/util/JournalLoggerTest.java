package com.wm.util;

import static org.junit.Assert.*;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;
import java.io.StringWriter;
import java.util.Locale;
import org.junit.Test;

public class JournalLoggerTest {

    @Test
    public void logsByFacilityAndLevelWithBundleText() {
        StringWriter out = new StringWriter();
        JournalLogHandler h = new JournalLogHandler(out);
        System.setProperty("watt.debug2.facList", "64");
        JournalLogger.init(new JournalLogProducer(h), h);
        JournalLogger.setLevel(JournalLogger.DEBUG + 1);

        JournalLogger.logDebugPlus(1, 2, JournalLogger.FAC_NETSVC, "http://x/");  // 64.2 HTTP Get {0}
        JournalLogger.logDebugPlus(2, 3, JournalLogger.FAC_NETSVC, "hidden");     // above the level
        JournalLogger.logError(1, JournalLogger.FAC_SSL);                         // facility not selected
        assertEquals("[ISC.64.2] 5 HTTP Get http://x/", out.toString().trim());
        assertEquals("64 ", Config.getProperty("watt.debug2.facList"));

        Values settings = new Values();
        JournalLogger.getSettings(null, settings, Locale.ENGLISH);
        Values[] facs = (Values[]) settings.get("Facs");
        Values net = null;
        for (Values v : facs)
            if ("0064".equals(v.get("Fac")))
                net = v;
        assertEquals("Network Services facility", net.get("FacDesc"));
        assertEquals("1", net.get("Selected"));
    }
}
