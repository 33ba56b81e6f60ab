package com.wm.util.coder;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.util.Values;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Values sample() {
        Values inner = new Values(new Object[][] {{"name", "x<&\"y"}, {"n", Integer.valueOf(7)}});
        Values v = new Values(new Object[][] {
            {"s", "h\u00e9llo"}, {"i", Integer.valueOf(-3)}, {"l", Long.valueOf(1L << 40)}, {"d", Double.valueOf(2.5)},
            {"b", Boolean.TRUE}, {"nothing", null}, {"rec", inner}, {"list", new String[] {"a", null, "c"}},
            {"recs", new Values[] {inner, new Values()}}, {"date", new Date(1234567890L)},
            {"bytes", new byte[] {1, 2, 3}}, {"big", new BigDecimal("12.50")}});
        v.getCursor().insertAfter("s", "again");   // a key held twice
        return v;
    }

    private static void assertSample(Values v) {
        assertEquals("h\u00e9llo", v.getString("s"));
        assertEquals(Integer.valueOf(-3), v.get("i"));
        assertEquals(Long.valueOf(1L << 40), v.get("l"));
        assertEquals(Double.valueOf(2.5), v.get("d"));
        assertEquals(Boolean.TRUE, v.get("b"));
        assertTrue(v.containsKey("nothing"));
        assertNull(v.get("nothing"));
        assertEquals("x<&\"y", v.getValues("rec").getString("name"));
        assertEquals(Integer.valueOf(7), v.getValues("rec").get("n"));
        assertArrayEquals(new String[] {"a", null, "c"}, (String[]) v.get("list"));
        Values[] recs = (Values[]) v.get("recs");
        assertEquals(2, recs.length);
        assertEquals(Integer.valueOf(7), recs[0].get("n"));
        assertEquals(new Date(1234567890L), v.get("date"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) v.get("bytes"));
        assertEquals(new BigDecimal("12.50"), v.get("big"));
        assertEquals(13, v.size());
    }

    @Test
    public void eachCodingGivesBackTheRecord() throws Exception {
        Coder[] coders = {new IDataBinCoder(), new RPCBinCoder2(RPCBinCoder2.getHighestVersionSupported()),
                          new XMLCoder(true), new XMLCoder(false)};
        for (Coder c : coders)
            assertSample(c.decodeFromBytes(c.encodeToBytes(sample())));
        File f = tmp.newFile("job.xml");
        new XMLCoder(true).writeToFile(f, sample());
        assertSample(new XMLCoder(true).readFromFile(f));
    }

    @Test
    public void aStreamOfAnotherCodingOrVersionIsRefused() throws Exception {
        byte[] rpc = new RPCBinCoder2(1).encodeToBytes(sample());
        try {
            new IDataBinCoder().decode(new ByteArrayInputStream(rpc));
            fail("an RPC stream read as IData binary");
        } catch (IOException expected) {
        }
        IDataBinCoder newer = new IDataBinCoder();
        newer.setVersion(IDataBinCoder.getHighestVersionSupported() + 1);
        try {
            new IDataBinCoder().decodeFromBytes(newer.encodeToBytes(new Values()));
            fail("a version beyond the highest was read");
        } catch (IOException expected) {
        }
        try {
            new XMLCoder(false).decodeFromBytes("<Values><date name=\"d\">1</date></Values>".getBytes("UTF-8"));
            fail("an unknown element was read");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aSerializedObjectOfAClassOutsideTheFilterIsRefused() throws Exception {
        for (Coder c : new Coder[] {new XMLCoder(false), new IDataBinCoder()}) {
            byte[] file = c.encodeToBytes(new Values(new Object[][] {{"f", new File("x")}}));
            try {
                fail("an object of a class outside the filter was read: " + c.decodeFromBytes(file));
            } catch (IOException expected) {
            }
        }
    }
}
