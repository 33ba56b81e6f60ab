package com.wm.xsd.mapper;

import static org.junit.Assert.*;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.xml.Document;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.xsd.coder.IXSDCoder;
import com.wm.xsd.coder.XSDCoderFactory;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class XSDMapperTest {

    @Test
    public void documentTypesBecomeXmlSchema() throws Exception {
        Namespace ns = new Namespace();
        NSRecord addr = new NSRecord(ns);
        addr.setNSName(NSName.create("docs:address"));
        addr.setClosed(true);
        addr.addField(new NSField(ns, "city", NSField.FIELD_STRING, NSField.DIM_SCALAR));
        ns.putNode(addr, false);
        NSRecord order = new NSRecord(ns);
        order.setNSName(NSName.create("docs:order"));
        order.setClosed(true);
        NSField id = new NSField(ns, "id", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        id.setContentType(BuiltIns.current().get(QName.create(BuiltIns.XSD, "int")));
        order.addField(id);
        NSField tag = new NSField(ns, "tag", NSField.FIELD_STRING, NSField.DIM_ARRAY);
        tag.setOptional(true);
        order.addField(tag);
        order.addField(new NSField(ns, "@date", NSField.FIELD_STRING, NSField.DIM_SCALAR));
        order.addField(new NSRecordRef(ns, "shipTo", addr.getNSName(), NSField.DIM_SCALAR));

        IXSDMapper mapper = XSDMapperFactory.create();
        IResult result = mapper.map(new NSRecord[] { order }, Name.create("urn:test"));
        assertEquals(QName.create("urn:test", "order"), result.getTypeNamesForInputDocumentTypes()[0]);
        IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        coder.encode(out, result.getSchemata(), result.getNamespaces());
        String xsd = out.toString("UTF-8");
        assertTrue(xsd, xsd.contains("<xsd:element name=\"id\" nillable=\"true\" type=\"xsd:int\"/>"));
        assertTrue(xsd, xsd.contains("minOccurs=\"0\" maxOccurs=\"unbounded\""));
        assertTrue(xsd, xsd.contains("<xsd:attribute name=\"date\" type=\"xsd:string\"/>"));
        assertTrue(xsd, xsd.contains("type=\"tns:address\""));

        // the schema written is one this tree's own validator reads: it must declare the element of the type
        String schema = xsd.replace("</xsd:schema>", "<xsd:element name=\"order\" type=\"tns:order\"/></xsd:schema>");
        Document doc = new Document(new java.io.ByteArrayInputStream(schema.getBytes("UTF-8")), "gen", null, true, false);
        assertEquals("schema", doc.getFirstElement().getLocalNameWm().toString());
        com.wm.lang.schema.xsd.XSDSource src = com.wm.lang.schema.xsd.XSDSource.create(schema, com.wm.lang.schema.xsd.XSDSource.TYPE_GIVEN, "gen");
        com.wm.util.Values r = com.wm.lang.schema.xsd.XSDCompiler.compile(ns, null, NSName.create("gen:order"),
            new com.wm.lang.schema.xsd.XSDSource[] { src }, true, false, true);
        assertTrue(r.toString(), r.getBoolean("isSuccessful"));
        com.wm.lang.ns.NSSchema[] schemas = (com.wm.lang.ns.NSSchema[]) r.get("schemaArray");
        assertNotNull(schemas[0].getComplexType("order").getElement(QName.create((String) null, "shipTo")));
    }
}
