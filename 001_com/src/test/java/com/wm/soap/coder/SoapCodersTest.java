package com.wm.soap.coder;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.soap.encoding.DateCoder;
import com.wm.soap.encoding.DateTimeCoder;
import com.wm.soap.encoding.ISO8601DateTimeCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class SoapCodersTest {

    @Test
    public void stylesAndRegistriesBootstrap() {
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            EncodingStyles.main(new String[0]);
            EncodingRegistry.main(new String[0]);
        } finally {
            System.setErr(old);
        }
        String e = err.toString();
        assertTrue(e, e.contains("9101") && e.contains("9102") && e.contains("9103"));
        assertFalse(e, e.contains("ClassNotFound"));
        EncodingRegistry er = EncodingStyles.current().getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
        assertTrue(er.getTypeCoder(Date.class) instanceof ISO8601DateTimeCoder);
        assertTrue(er.getTypeCoder(IData.class).isComplexTypeCoder());
    }

    @Test
    public void dateCodersRoundTrip() {
        assertEquals("2001-8-13", new DateCoder().encode(new DateCoder().decode("2001-8-13")));
        DateTimeCoder dt = new DateTimeCoder();
        assertEquals("1850-10-04T12:12:12-07:00", dt.encode(dt.decode("1850-10-4T12:12:12-7:00")));
        assertEquals("1966-04-23T23:23:23.234", dt.encode(dt.decode("1966-4-23T23:23:23.234")));
        ISO8601DateTimeCoder iso = new ISO8601DateTimeCoder();
        assertEquals("2001-08-13T12:13:09.250", iso.encode(iso.decode("2001-08-13T12:13:09.250")));
        assertTrue(dt.decode("2000-12-31T00:00:00") instanceof GregorianCalendar);
    }

    @Test
    public void dateTimeWithoutTimeDecodesToTheCalendarTheCoderReports() {
        DateTimeCoder dt = new DateTimeCoder();
        GregorianCalendar c = (GregorianCalendar) dt.decode("2000-12-31");
        assertEquals(dt.getJavaClass(), c.getClass());
        assertEquals(new GregorianCalendar(2000, 11, 31).getTime(), c.getTime());
    }

    @Test
    public void isoDateTimeAppliesTheZoneOffset() {
        ISO8601DateTimeCoder iso = new ISO8601DateTimeCoder();
        assertEquals("2001-08-13T10:13:09.250", iso.encode(iso.decode("2001-08-13T12:13:09.250+02:00")));
        assertEquals("2001-08-13T17:43:09.000", iso.encode(iso.decode("2001-08-13T12:13:09-05:30")));
        assertEquals("2001-08-13T12:13:09.000", iso.encode(iso.decode("2001-08-13T12:13:09Z")));
    }

    @Test
    public void isoDateTimeReadsADateAloneAtMidnightAndRefusesAMalformedValue() {
        ISO8601DateTimeCoder iso = new ISO8601DateTimeCoder();
        assertEquals("2000-12-31T00:00:00.000", iso.encode(iso.decode("2000-12-31")));
        for (String bad : new String[] { "1970-9-2T00:00:00", "2001-08-13T12:13" }) {
            try {
                fail(bad + " decoded to " + iso.decode(bad));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** Encodes the value in SOAP 1.1 encoding under the name and decodes it into a document. */
    static IData roundTrip(String name, Object value) throws Exception {
        Context enc = Context.create(Context.FOR_ENCODING);
        enc.pushEncodingStyle(SoapConstants.SOAP_ENCODING_11_NS);
        StringWriter w = new StringWriter();
        EncodingStyles.createStyleEncoder(SoapConstants.SOAP_ENCODING_11_NS, w, enc).encode(name, value);
        return decode("<body>" + w + "</body>");
    }

    /** Decodes the children of the body element written in SOAP 1.1 encoding into a document. */
    static IData decode(String body) throws Exception {
        Document doc = new Document(new ByteArrayInputStream(body.getBytes("UTF-8")), "m", null, true, false);
        Context dec = Context.create(Context.FOR_DECODING);
        StyleDecoder d = EncodingStyles.createStyleDecoder(SoapConstants.SOAP_ENCODING_11_NS, dec);
        d.decode((ElementNode) doc.getFirstElement());
        return dec.getPipeline();
    }

    @Test
    public void soap11EncodesAndDecodesADocument() throws Exception {
        IData in = IDataFactory.create(new Object[][] {
            { "name", "a<b" }, { "count", Integer.valueOf(5) }, { "tags", new String[] { "p", "q" } },
            { "inner", IDataFactory.create(new Object[][] { { "x", null } }) } });
        IDataCursor top = roundTrip("in", in).getCursor();
        assertTrue(top.first("in"));
        IDataCursor c = ((IData) top.getValue()).getCursor();
        assertTrue(c.first("name"));
        assertEquals("a<b", c.getValue());
        assertTrue(c.first("count"));
        assertEquals(Integer.valueOf(5), c.getValue());
        assertTrue(c.first("tags"));
        assertArrayEquals(new String[] { "p", "q" }, (String[]) c.getValue());
        assertTrue(c.first("inner"));
    }

    @Test
    public void soap11DecodesADocumentListAndAStringTable() throws Exception {
        IData[] list = { IDataFactory.create(new Object[][] { { "x", "1" } }), IDataFactory.create(new Object[][] { { "x", "2" } }) };
        IData[] out = IDataUtil.getIDataArray(roundTrip("list", list).getCursor(), "list");
        assertEquals(2, out.length);
        assertEquals("2", IDataUtil.getString(out[1].getCursor(), "x"));
        String[][] table = { { "a", "b" }, { "c", "d" } };
        assertArrayEquals(table, (String[][]) IDataUtil.get(roundTrip("table", table).getCursor(), "table"));
    }

    /**
     * Arrays as SOAP 1.1 section 5.4.2 writes them: members of the item type without their own
     * xsi:type, a two-dimensional array in row order, a member referring to a value further on
     * (after the array or on a later member of it): one without a type is of the item type, one
     * that doesn't fit makes the array an Object[] and the message is read on; a row referred to
     * whose member's value never comes has an empty slot there.
     */
    @Test
    public void soap11DecodesArraysAsTheSpecificationWritesThem() throws Exception {
        IData out = decode("<body xmlns:xsd=\"" + SoapConstants.SCHEMA_10_NS + "\" xmlns:xsi=\"" + SoapConstants.SCHEMA_INSTANCE_10_NS
            + "\" xmlns:SOAP-ENC=\"" + SoapConstants.SOAP_ENCODING_11_NS + "\"><m>"
            + "<numbers SOAP-ENC:arrayType=\"xsd:int[2]\"><number>3</number><number>4</number></numbers>"
            + "<table SOAP-ENC:arrayType=\"xsd:string[2,2]\"><i>r1c1</i><i>r1c2</i><i>r2c1</i><i>r2c2</i></table>"
            + "<refs SOAP-ENC:arrayType=\"xsd:string[2]\"><i href=\"#s1\"/><i>b</i></refs>"
            + "<later SOAP-ENC:arrayType=\"xsd:string[3]\"><i href=\"#l\"/><i>mid</i><i id=\"l\">end</i></later>"
            + "<ints SOAP-ENC:arrayType=\"xsd:int[2]\"><i href=\"#n1\"/><i>8</i></ints>"
            + "<longs SOAP-ENC:arrayType=\"xsd:int[2]\"><i href=\"#n2\"/><i>8</i></longs>"
            + "<rows SOAP-ENC:arrayType=\"xsd:int[2,1]\"><i href=\"#r1\"/><i href=\"#r2\"/></rows>"
            + "</m><s id=\"s1\" xsi:type=\"xsd:string\">a</s><multiRef id=\"n1\">7</multiRef>"
            + "<multiRef id=\"n2\" xsi:type=\"xsd:long\">7</multiRef><next>z</next>"
            + "<r1 id=\"r1\" SOAP-ENC:arrayType=\"xsd:int[1]\"><i href=\"#none\"/></r1>"
            + "<r2 id=\"r2\" SOAP-ENC:arrayType=\"xsd:int[1]\"><i>5</i></r2></body>");
        IDataCursor c = ((IData) IDataUtil.get(out.getCursor(), "m")).getCursor();
        assertArrayEquals(new Integer[] { 3, 4 }, (Integer[]) IDataUtil.get(c, "numbers"));
        assertArrayEquals(new String[][] { { "r1c1", "r1c2" }, { "r2c1", "r2c2" } }, (String[][]) IDataUtil.get(c, "table"));
        assertArrayEquals(new String[] { "a", "b" }, IDataUtil.getStringArray(c, "refs"));
        assertArrayEquals(new String[] { "end", "mid", "end" }, IDataUtil.getStringArray(c, "later"));
        assertArrayEquals(new Integer[] { 7, 8 }, (Integer[]) IDataUtil.get(c, "ints"));
        Object[] longs = (Object[]) IDataUtil.get(c, "longs");
        assertEquals(Object[].class, longs.getClass());
        assertArrayEquals(new Object[] { 7L, 8 }, longs);
        assertArrayEquals(new Integer[][] { { null }, { 5 } }, (Integer[][]) IDataUtil.get(c, "rows"));
        assertEquals("z", IDataUtil.getString(out.getCursor(), "next"));
        // many arrays waiting on one value are each read once it has come
        out = decode("<body xmlns:xsd=\"" + SoapConstants.SCHEMA_10_NS + "\" xmlns:SOAP-ENC=\"" + SoapConstants.SOAP_ENCODING_11_NS + "\">"
            + "<r><a SOAP-ENC:arrayType=\"xsd:int[1]\"><i href=\"#v\"/></a></r>".repeat(40000) + "<v id=\"v\">5</v></body>");
        int n = 0;
        for (IDataCursor r = out.getCursor(); r.next("r"); n++)
            assertArrayEquals(new Integer[] { 5 }, (Integer[]) IDataUtil.get(((IData) r.getValue()).getCursor(), "a"));
        assertEquals(40000, n);
    }

    @Test
    public void soap11KeepsKeysThatAreNoXmlNames() throws Exception {
        IData rec = IDataFactory.create(new Object[][] { { "@id", "7" }, { "line item", "pen" } });
        IDataCursor c = ((IData) IDataUtil.get(roundTrip("rec", rec).getCursor(), "rec")).getCursor();
        assertEquals("7", IDataUtil.getString(c, "@id"));
        assertEquals("pen", IDataUtil.getString(c, "line item"));
    }
}
