package COM.velderia.api.client.adl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.velderia.api.client.BrokerCompleteCollection;
import COM.velderia.api.util.lexer.ParseException;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading configuration files (ADL, and the older list format) into complete collections and
 * writing them back.
 */
public class ADLTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static final String ADL =
        "_fileVersion = 4.0;\n"
        + "eventtype Sample::Order {\n"
        + "    storageType = Guaranteed;\n"
        + "    timeToLive = 60;\n"
        + "    description = \"an order\";\n"
        + "    unicode_string item;\n"
        + "    int quantity, lines[];\n"
        + "    struct { string street; int number; } address;\n"
        + "    infoset defaults { int quantity = 1; unicode_string item = \"pen\"; }\n"
        + "}\n"
        + "clientgroup apps {\n"
        + "    lifeCycle = ExplicitDestroy;\n"
        + "    storageType = Guaranteed;\n"
        + "    canPublish = { Sample::Order };\n"
        + "    accessControlList = { userNames = { \"ann\", \"bob\" }; };\n"
        + "}\n"
        + "client \"worker-1\" {\n"
        + "    clientGroup = \"apps\";\n"
        + "    appName = \"worker\";\n"
        + "    canShareState = false;\n"
        + "    subscriptions = { { subId = 3; eventTypeName = Sample::Order; filter = \"quantity > 1\"; } };\n"
        + "}\n";

    static BrokerCompleteCollection parse(String text) throws ParseException
    {
        ADLParser parser = new ADLParser();
        parser.parseADLFile(new StringReader(text));
        return parser.getGoal().getCompleteCollection();
    }

    static String write(BrokerCompleteCollection c) throws Exception
    {
        StringWriter w = new StringWriter();
        c.event_types[0].write(w, 0);
        c.client_groups[0].write(w, 0);
        if (c.clients != null) {
            c.clients[0].write(w, 0);
        }
        return w.toString();
    }

    @Test
    public void importAndExportRoundTrip() throws Exception
    {
        BrokerCompleteCollection c = parse(ADL);
        assertEquals("Sample::Order", c.event_types[0].type_def.getTypeName());
        assertEquals(60, c.event_types[0].type_def.getTimeToLive());
        assertEquals(130, c.event_types[0].type_def.getFieldType("address"));
        assertEquals(1, c.event_types[0].infosets[0].getIntegerField("quantity"));
        assertArrayEquals(new String[] { "Sample::Order" }, c.client_groups[0].can_publish);
        assertArrayEquals(new String[] { "ann", "bob" }, c.client_groups[0].acl.getUserNames());
        assertEquals("quantity > 1", c.clients[0].subscriptions[0].filter);

        String written = write(c);
        assertEquals(written, write(parse(written)));
        try {
            parse("clientgroup apps { lifeCycle = Sometimes; storageType = Guaranteed; }");
            fail("an unknown life cycle");
        }
        catch (ParseException ex) {
            assertEquals(1, ex.getLineNumber());
        }
        try {
            parse("eventtype A::B { int ; }");
            fail("a field without a name");
        }
        catch (ParseException ex) {
            assertEquals(ParseException.SYNTAX_ERROR, ex.getCode());
        }
    }

    @Test
    public void readPreVersion3File() throws Exception
    {
        File f = dir.newFile("old.axd");
        try (FileWriter w = new FileWriter(f)) {
            w.write("ACTIVEWEB DESCRIPTION VERSION 4.0\n"
                    + "family Sample {\n"
                    + "  event Hello { timeToLive 30 storageType Persistent unicode_string greeting int count }\n"
                    + "}\n"
                    + "clientGroup apps { clientType MultiPersistent canPublish { Sample::Hello } }\n");
        }
        BrokerCompleteCollection c = ADLPreV3ReadFile.readFile(f.getPath());
        assertEquals("Sample::Hello", c.event_types[0].type_def.getTypeName());
        assertEquals(2, c.event_types[0].type_def.getStorageType());
        assertEquals(4, c.event_types[0].type_def.getFieldType("count"));
        assertArrayEquals(new String[] { "Sample::Hello" }, c.client_groups[0].can_publish);
        assertTrue(write(c).contains("clientgroup apps {"));
    }
}
