package COM.velderia.api.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.junit.Test;

/**
 * Events without a broker: fields of every kind, the packed form, JMS properties, events on a
 * Java object, dates, and the native form's printout.
 */
public class BrokerEventTest
{
    /** A storage class for reflect events: its public fields are the event's fields. */
    public static class Order
    {
        public String item;
        public int quantity;
        public double[] prices;
    }

    @Test
    public void fieldsAndPackedForm() throws Exception
    {
        // This event has no client, so every field, the packed form and the read-back work without
        // a broker connection.
        BrokerEvent e = new BrokerEvent(null, "Test::Order");
        e.setUCStringField("item", "pen");
        e.setIntegerField("quantity", 3);
        e.setLongField("total", 1234567890123L);
        e.setBooleanField("paid", true);
        e.setDateField("when", new BrokerDate(2024, 2, 29, 13, 5, 0, 0));
        // A count of -1 takes the whole array; the read-back with the same -1 returns both
        // elements.
        e.setStringSeqField("tags", 0, 0, -1, new String[] { "a", "b" });
        // Writing index 2 of a sequence that does not exist yet creates it with three elements, so
        // its size reads back as 3.
        e.setIntegerField("lines[2].qty", 7);
        // A dotted name creates the struct field "customer" with one field "name", which
        // getFieldNames later lists.
        e.setUCStringField("customer.name", "Ada");

        BrokerEvent back = BrokerEvent.fromBinData(null, e.toBinData());
        assertEquals("Test::Order", back.getTypeName());
        assertEquals("pen", back.getUCStringField("item"));
        assertEquals(3, back.getIntegerField("quantity"));
        assertEquals(1234567890123L, back.getLongField("total"));
        assertTrue(back.getBooleanField("paid"));
        assertEquals(29, back.getDateField("when").day);
        assertArrayEquals(new String[] { "a", "b" }, back.getStringSeqField("tags", 0, -1));
        assertEquals(3, back.getSequenceFieldSize("lines"));
        assertEquals(7, back.getIntegerField("lines[2].qty"));
        assertEquals("Ada", back.getStructFieldAsEvent("customer").getUCStringField("name"));
        assertArrayEquals(new String[] { "name" }, back.getFieldNames("customer"));
        assertEquals(4, back.getFieldType("quantity"));

        // A cleared field is unset, not reset: reading it throws instead of returning a default.
        back.clearField("item");
        assertFalse(back.isFieldSet("item"));
        try {
            back.getIntegerField("item");
            fail("a cleared field");
        }
        catch (BrokerFieldNotFoundException ex) {
            // as expected
        }
        // A set field keeps its type, so a string written into the int field is refused.
        try {
            back.setUCStringField("quantity", "three");
            fail("a field keeps its type");
        }
        catch (BrokerFieldTypeMismatchException ex) {
            // as expected
        }
        // This runs on the original event; ${name} is replaced by the field's value, and 3 prints
        // as "3".
        assertEquals("pen x3", e.toFormattedString("${item} x${quantity}"));
    }

    /** A storage class for reflect events with 8-bit characters. */
    public static class Letter
    {
        public char initial;
        public char[] marks;
    }

    @Test
    public void eightBitCharactersAboveAsciiKeepTheirValue() throws Exception
    {
        BrokerEvent e = new BrokerEvent(null, "Test::Letter");
        // Both values are above 127, so they test that 8-bit characters keep their value in the
        // packed form and in a Java object's char and char[] fields.
        e.setCharField("initial", '\u00e9');
        e.setCharSeqField("marks", 0, 0, -1, new char[] { 'a', '\u00fc' });
        byte[] data = e.toBinData();
        BrokerEvent back = BrokerEvent.fromBinData(null, data);
        assertEquals('\u00e9', back.getCharField("initial"));
        assertArrayEquals(new char[] { 'a', '\u00fc' }, back.getCharSeqField("marks", 0, -1));
        Letter l = new Letter();
        // Naming the type here gives an event that can fill the storage object through toObject.
        BrokerEvent.fromBinData(null, data, "Test::Letter").toObject(l);
        assertEquals('\u00e9', l.initial);
        assertArrayEquals(new char[] { 'a', '\u00fc' }, l.marks);
    }

    @Test
    public void binaryStringFormRoundTrip() throws Exception
    {
        BrokerEvent e = new BrokerEvent(null, "Test::Order");
        e.setUCStringField("item", "pen");
        e.setIntegerField("quantity", 3);
        // The string form carries the type name too; fromBinString takes no client.
        BrokerEvent back = BrokerEvent.fromBinString(e.toBinString());
        assertEquals("Test::Order", back.getTypeName());
        assertEquals("pen", back.getUCStringField("item"));
        assertEquals(3, back.getIntegerField("quantity"));
    }

    @Test
    public void jmsAndReflectEvents() throws Exception
    {
        BrokerJMSEvent jms = new BrokerJMSEvent(null, "Test::Message");
        jms.setStringProperty("color", "blue");
        jms.setIntProperty("size", 9);
        // The copy must carry the JMS properties of the event it copies.
        BrokerJMSEvent copy = new BrokerJMSEvent(jms);
        assertEquals("blue", copy.getStringProperty("color"));
        assertEquals(9, copy.getIntProperty("size"));

        Order o = new Order();
        o.item = "lamp";
        o.quantity = 2;
        o.prices = new double[] { 1.5, 2.5 };
        // A reflect event reads and writes the object's public fields directly: the set below
        // changes o.quantity.
        BrokerEvent e = new BrokerEvent(null, "Test::Order", o);
        assertEquals("lamp", e.getStringField("item"));
        e.setIntegerField("quantity", 5);
        assertEquals(5, o.quantity);
        // Packing a reflect event must keep its sequence fields as well as its scalars.
        BrokerEvent unpacked = BrokerEvent.fromBinData(null, e.toBinData());
        assertEquals(5, unpacked.getIntegerField("quantity"));
        assertArrayEquals(new double[] { 1.5, 2.5 }, unpacked.getDoubleSeqField("prices", 0, -1), 0.0);
    }

    @Test
    public void clearingASequenceElementOfAReflectEventResetsIt() throws Exception
    {
        Order o = new Order();
        o.prices = new double[] { 1.5, 2.5 };
        BrokerEvent e = new BrokerEvent(null, "Test::Order", o);
        // Clearing one element resets it to 0.0 in the object's own array and keeps the length at
        // 2.
        e.clearField("prices[1]");
        assertArrayEquals(new double[] { 1.5, 0.0 }, o.prices, 0.0);
    }

    @Test
    public void typeDefinitionOfAnArrayClassResolvesItsElements() throws Exception
    {
        ReflectTypeDef def = ReflectTypeDef.getTypeDef(double[][].class);
        // An array class has no named fields; its elements are addressed by index paths such as
        // [0][1].
        assertEquals(24, def.getFieldType("[0][1]"));
    }

    @Test
    public void datesAndNativeFormat() throws Exception
    {
        BrokerDate d = new BrokerDate(2023, 12, 31, 23, 59, 58, 0);
        BrokerDate later = new BrokerDate(d);
        // If the copy shared state with d, d would also move to 59 seconds and compareTo would
        // return 0.
        later.setTime(23, 59, 59, 0);
        assertTrue(d.compareTo(later) < 0);
        assertTrue(d.equals(new BrokerDate(d.getPacked())));

        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes sure everything main prints reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            NativeFormat.main(new String[0]);
        }
        finally {
            System.setOut(saved);
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("string some_string = \"khafre\";"));
        assertTrue(printed, printed.contains("intA = 4;"));
    }

    @Test
    public void wholeHourParsedFromTextKeepsItsTime() throws Exception
    {
        // GregorianCalendar months start at 0, so 2 is March; the time is 10:00 with zero minutes
        // and seconds. The text comes from the JDK's own US medium pattern, so the parser has to
        // accept whatever that JDK produces.
        String text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US)
            .format(new GregorianCalendar(2024, 2, 5, 10, 0).getTime());
        BrokerDate d = new BrokerDate(text, Locale.US);
        // The text is the assertion message, so a failure shows the string that was parsed.
        assertTrue(text, d.is_date_and_time);
        assertEquals(10, d.hour);
    }

    @Test
    public void eventHeldAsPackedDataTakesATagAndFillsAnObject() throws Exception
    {
        BrokerEvent e = new BrokerEvent(null, "Test::Order");
        e.setUCStringField("item", "pen");
        e.setIntegerField("quantity", 3);
        BrokerEvent tagged = BrokerEvent.fromBinData(null, e.toBinData(), "Test::Order");
        tagged.setTag(7);
        assertEquals(7, tagged.getTag());
        assertEquals(3, tagged.getIntegerField("quantity"));

        // A second event from the same data, so toObject works on data that no earlier get or set
        // has touched; the field stays readable afterwards.
        BrokerEvent packed = BrokerEvent.fromBinData(null, e.toBinData(), "Test::Order");
        Order o = new Order();
        packed.toObject(o);
        assertEquals(3, o.quantity);
        assertEquals("pen", packed.getUCStringField("item"));
    }

    @Test
    public void missingJmsSequenceReadsAsEmpty() throws Exception
    {
        BrokerJMSEvent jms = new BrokerJMSEvent(null, "Test::Message");
        // On a JMS event a sequence that was never set reads as an empty array, not as an error.
        assertEquals(0, jms.getIntegerSeqField("sizes", 0, -1).length);
    }

    @Test
    public void latin1CharReadsAndPrintsAsStored() throws Exception
    {
        BrokerEvent e = new BrokerEvent(null, "Test::Order");
        e.setCharField("grade", '\u00e9');
        BrokerPacked packed = new BrokerPacked(e.toBinData());
        // Reads the packed bytes directly, without building an event; the char must come back as
        // the same value.
        assertEquals(Character.valueOf('\u00e9'), packed.getField("grade", false).value);
        assertTrue(e.toString(), e.toString().contains("char grade = '\u00e9';"));
    }
}
