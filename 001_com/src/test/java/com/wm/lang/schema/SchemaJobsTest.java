package com.wm.lang.schema;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.Converter;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.schema.xsd.XSDSourceBuilder;
import com.wm.lang.xml.Document;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchemaJobsTest {

    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    static final String XSD =
        "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:po' xmlns:po='urn:po' elementFormDefault='qualified'>"
        + "<xsd:element name='order' type='po:OrderType'/>"
        + "<xsd:complexType name='OrderType'><xsd:sequence>"
        + "<xsd:element name='id' type='xsd:int'/>"
        + "<xsd:element name='item' type='po:Item' maxOccurs='unbounded'/>"
        + "<xsd:element name='note' type='xsd:string' minOccurs='0'/>"
        + "</xsd:sequence><xsd:attribute name='date' type='xsd:date' use='required'/></xsd:complexType>"
        + "<xsd:complexType name='Item'><xsd:simpleContent><xsd:extension base='po:Sku'>"
        + "<xsd:attribute name='qty' type='xsd:positiveInteger'/></xsd:extension></xsd:simpleContent></xsd:complexType>"
        + "<xsd:simpleType name='Sku'><xsd:restriction base='xsd:string'><xsd:pattern value='\\d{3}-[A-Z]{2}'/></xsd:restriction></xsd:simpleType>"
        + "</xsd:schema>";

    static Namespace ns = new Namespace();
    static String url;
    static NSSchema schema;

    @BeforeClass
    public static void compile() throws Exception {
        File f = tmp.newFile("po.xsd");
        Files.write(f.toPath(), XSD.getBytes("UTF-8"));
        url = f.toURI().toString();
        XSDSource[] src = (XSDSource[]) XSDSourceBuilder.build(url);
        Values r = XSDCompiler.compile(ns, NSPackage.create("Pkg"), NSName.create("schemas:po"), src, false, false, true);
        assertTrue(r.toString(), r.getBoolean("isSuccessful"));
        schema = (NSSchema) ns.getNode(NSName.create("schemas:po"));
    }

    static String run(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return b.toString();
    }

    @Test
    public void compiledSchemaIsRegisteredByTargetNamespace() {
        assertEquals("urn:po", schema.getTargetNamespace());
        assertSame(schema.getNSName(), SchemaRegistry.resolve("urn:po")[0]);
        assertNotNull(schema.getElement("order"));
        assertEquals(ContentType.SIMPLE, schema.getType("Sku").getType());
        String out = run(() -> XSDSourceBuilder.main(new String[] { url }));
        assertTrue(out, out.contains("GIVEN") && out.contains("targetNamespace=\"urn:po\""));
        out = run(() -> SchemaRegistry.main(new String[0]));
        assertTrue(out, out.contains("pub.w3c:transform") && out.contains("pub.w3c:structures"));
    }

    static IData validate(String xml) throws Exception {
        Document d = new Document(new ByteArrayInputStream(xml.getBytes("UTF-8")), "doc", null, true, false);
        Validator v = Validator.create(d, schema);
        v.setNamespace(ns);
        v.setMaximumErrors(Validator.ALL_ERRORS);
        return v.validate();
    }

    @Test
    public void validatorAcceptsAValidAndRejectsAnInvalidDocument() throws Exception {
        Values ok = Values.use(validate("<order xmlns='urn:po' date='2020-01-02'><id>1</id><item qty='2'>123-AB</item><item>456-CD</item></order>"));
        assertTrue(ok.toString(), ok.getBoolean("isValid"));
        Values bad = Values.use(validate("<order xmlns='urn:po'><id>x</id><note/><item>12-AB</item></order>"));
        assertFalse(bad.getBoolean("isValid"));
        String errors = java.util.Arrays.toString((Object[]) bad.get("errors"));
        assertTrue(errors, errors.contains("VV-010") && errors.contains("VV-008") && errors.contains("\"x\"") && errors.contains("\"12-AB\""));
    }

    @Test
    public void converterMakesDocumentTypes() throws Exception {
        Values c = Converter.convert(ns, NSPackage.create("Pkg"), "docs", "order", "@", new NSSchema[] { schema },
                                     QName.create("urn:po", "order"), Locale.getDefault());
        assertTrue(c.toString(), c.getBoolean("isSuccessful"));
        assertEquals("urn:po", com.wm.util.Values.use((com.wm.data.IData) c.get("usedPrefixURIPairs")).getString("po"));
        NSRecord top = (NSRecord) ns.getNode(NSName.create("docs:order"));
        NSRecord order = (NSRecord) top.getFields()[0];
        NSField[] f = order.getFields();
        assertEquals("@date", f[0].getName());
        assertFalse(f[0].isOptional());
        assertEquals("po:id", f[1].getName());
        assertEquals("urn:po", f[1].getXmlNamespace().toString());
        assertEquals(NSField.DIM_ARRAY, f[2].getDimensions());
        assertEquals("*body", ((NSRecord) f[2]).getFields()[1].getName());
        assertTrue(f[3].isOptional());
        assertTrue(order.isClosed());
    }

    @Test
    public void sourcesOfAnIncludingSchemaCompileAndConvertAsIData() throws Exception {
        Files.write(tmp.newFile("part.xsd").toPath(), ("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:inv'>"
            + "<xsd:complexType name='Line'><xsd:sequence><xsd:element name='sku' type='xsd:string'/></xsd:sequence></xsd:complexType>"
            + "</xsd:schema>").getBytes("UTF-8"));
        File f = tmp.newFile("inv.xsd");
        Files.write(f.toPath(), ("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:inv' xmlns:i='urn:inv'>"
            + "<xsd:include schemaLocation='part.xsd'/><xsd:element name='invoice'><xsd:complexType><xsd:sequence>"
            + "<xsd:element name='line' type='i:Line'/></xsd:sequence></xsd:complexType></xsd:element>"
            + "</xsd:schema>").getBytes("UTF-8"));
        IData[] src = XSDSourceBuilder.build(f.toURI().toString());
        assertEquals(2, src.length);
        Values c = Converter.convert(ns, NSPackage.create("Pkg"), "inv", "invoice", "@", src, QName.create("urn:inv", "invoice"), false);
        assertTrue(c.toString(), c.getBoolean("isSuccessful"));
        NSRecord line = (NSRecord) ((NSRecord) ((NSRecord) ns.getNode(NSName.create("inv:invoice"))).getFields()[0]).getFields()[0];
        assertEquals("sku", line.getFields()[0].getName());
    }

    static NSSchema compileTransient(String xsd) throws Exception {
        Values r = XSDCompiler.compile(ns, null, null, new XSDSource[] { XSDSource.create(xsd, XSDSource.TYPE_GIVEN, "t") }, true, false, true);
        assertTrue(java.util.Arrays.toString((Object[]) r.get("errors")), r.getBoolean("isSuccessful"));
        return ((NSSchema[]) r.get("schemaArray"))[0];
    }

    @Test
    public void registeredSchemaCompilesAgainIntoTransientSchemas() throws Exception {
        assertNotNull(compileTransient(XSD).getType("OrderType"));
    }

    @Test
    public void xsiTypeOnAChildWhoseDeclarationHasNoType() throws Exception {
        NSSchema dtd = com.wm.lang.schema.gen.DTDCompiler.compileIntoTransientSchemas(ns, "<!ELEMENT order (item)>")[0];
        String plain = "<order><item>1</item></order>";
        String typed = "<order><item xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='Sku'>1</item></order>";
        Values[] r = new Values[2];
        for (int i = 0; i < 2; i++) {
            Document d = new Document(new ByteArrayInputStream((i == 0 ? plain : typed).getBytes("UTF-8")), "doc", null, true, false);
            Validator v = Validator.create(d, dtd);
            v.setNamespace(ns);
            r[i] = Values.use(v.validate());
        }
        assertEquals(r[0].getBoolean("isValid"), r[1].getBoolean("isValid"));
    }

    @Test
    public void soapArrayTypeWithoutChildElementConverts() throws Exception {
        String enc = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'>"
            + "<xsd:attribute name='arrayType' type='xsd:string'/>"
            + "<xsd:complexType name='Array'><xsd:sequence><xsd:any minOccurs='0' maxOccurs='unbounded'/></xsd:sequence></xsd:complexType></xsd:schema>";
        String arr = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:arr' xmlns:soapenc='http://schemas.xmlsoap.org/soap/encoding/'>"
            + "<xsd:import namespace='http://schemas.xmlsoap.org/soap/encoding/'/><xsd:complexType name='ArrayOfString'><xsd:complexContent>"
            + "<xsd:restriction base='soapenc:Array'><xsd:attribute ref='soapenc:arrayType'/></xsd:restriction></xsd:complexContent></xsd:complexType></xsd:schema>";
        Namespace own = new Namespace();
        IData[] src = { XSDSource.create(arr, XSDSource.TYPE_GIVEN, "arr"), XSDSource.create(enc, XSDSource.TYPE_IMPORT, "enc") };
        Values c = Converter.convertFromType(own, NSPackage.create("Pkg"), "arr", "list", "names", "@", src,
                                             QName.create("urn:arr", "ArrayOfString"), false, Locale.getDefault(), false);
        assertTrue(c.getBoolean("isSuccessful"));
        assertEquals(0, ((NSRecord) own.getNode(NSName.create("arr:list"))).getFields().length);
    }

    @Test
    public void totalDigitsCountsTrailingZerosOfAWholeNumber() throws Exception {
        NSSchema s = compileTransient("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'><xsd:simpleType name='Qty'>"
            + "<xsd:restriction base='xsd:decimal'><xsd:totalDigits value='3'/></xsd:restriction></xsd:simpleType></xsd:schema>");
        assertTrue(s.getType("Qty").validate("100", null));
        assertFalse(s.getType("Qty").validate("1000", null));
    }

    @Test
    public void patternClassWithNameEscapeAndOtherCharacters() throws Exception {
        NSSchema s = compileTransient("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'><xsd:simpleType name='Code'>"
            + "<xsd:restriction base='xsd:string'><xsd:pattern value='[_\\I]+'/></xsd:restriction></xsd:simpleType></xsd:schema>");
        assertTrue(s.getType("Code").validate("1_2", null));
        assertFalse(s.getType("Code").validate("a1", null));
    }

    @Test
    public void substitutionGroupsNamingEachOtherAreReported() throws Exception {
        XSDSource src = XSDSource.create("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:sg' xmlns:s='urn:sg'>"
            + "<xsd:element name='a' substitutionGroup='s:b'/><xsd:element name='b' substitutionGroup='s:a'/></xsd:schema>", XSDSource.TYPE_GIVEN, "sg");
        Values r = XSDCompiler.compile(ns, null, null, new XSDSource[] { src }, true, false, false);
        assertFalse(r.getBoolean("isSuccessful"));
        assertTrue(java.util.Arrays.toString((Object[]) r.get("errors")).contains("XSDC-009"));
    }

    @Test
    public void schemaImportingTheWsdlNamespaceCompiles() throws Exception {
        File f = tmp.newFile("doc.xsd");
        Files.write(f.toPath(), ("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:doc' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/'>"
            + "<xsd:import namespace='http://schemas.xmlsoap.org/wsdl/'/><xsd:element name='note' type='wsdl:tDocumentation'/></xsd:schema>").getBytes("UTF-8"));
        XSDSource[] src = (XSDSource[]) XSDSourceBuilder.build(f.toURI().toString());
        Values r = XSDCompiler.compile(ns, null, null, src, true, false, false);
        assertTrue(r.toString(), r.getBoolean("isSuccessful"));
    }

    @Test
    public void unregisteringAnAbsentNameKeepsTheOtherSchema() {
        NSName kept = NSName.create("reg:kept"), absent = NSName.create("reg:absent");
        SchemaRegistry r = SchemaRegistry.current();
        try {
            assertTrue(SchemaRegistry.register("urn:reg", kept));
            assertFalse(SchemaRegistry.unregister("urn:reg", absent));
            assertArrayEquals(new NSName[] { kept }, SchemaRegistry.resolve("urn:reg"));
            assertTrue(r.registerInTransientSpace("urn:reg", kept));
            assertFalse(r.unregisterFromTransientSpace("urn:reg", absent));
            assertTrue(r.containsInTransientSpace("urn:reg"));
        } finally {
            r.unregisterFromTransientSpace("urn:reg", kept);
            SchemaRegistry.unregister("urn:reg", kept);
        }
        assertNull(SchemaRegistry.resolve("urn:reg"));
    }
}
