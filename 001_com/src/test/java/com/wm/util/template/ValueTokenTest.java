package com.wm.util.template;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import org.junit.Test;

public class ValueTokenTest {

    private static String eval(IData data, String... args) {
        ValueToken t = new ValueToken("%value%");
        t.init();
        for (int i = 0; i < args.length; i++)
            t.processArg(args[i], i);
        Reporter r = new Reporter(data);
        t.eval(r);
        return r.toString();
    }

    @Test
    public void valuesWithTheirEncodings() {
        IData d = IDataFactory.create(new Object[][] {
            {"q", "a b&c<"}, {"list", new String[] {"x", "y"}}, {"n", "12345"}, {"blank", " "}});
        assertEquals("a b&c<", eval(d, "q"));
        assertEquals("a+b%26c%3C", eval(d, "q", "-urlencode"));
        assertEquals("a b&amp;c&lt;", eval(d, "q", "encode(xml)"));
        assertEquals("YSBiJmM8", eval(d, "q", "encode(b64)"));
        assertEquals("a b&c<", eval(IDataFactory.create(new Object[][] {{"q", "YSBiJmM8"}}), "q", "decode(b64)"));
        assertEquals("w6k=", eval(IDataFactory.create(new Object[][] {{"q", "\u00e9"}}), "q", "encode(b64utf8)"));
        assertEquals("\\u00e9", eval(IDataFactory.create(new Object[][] {{"q", "\u00e9"}}), "q", "-u"));
        assertEquals("y", eval(d, "list", "index=1"));
        assertEquals("", eval(d, "list", "index=5"));
        assertEquals("123.4", eval(d, "n", "decimal(-2,1)"));
        assertEquals("none", eval(d, "missing", "null=none"));
        assertEquals("-", eval(d, "blank", "empty=-"));
    }
}
