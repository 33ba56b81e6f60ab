package com.wm.lang.wsdl;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.wsdl.compiler.WSDCompiler;
import com.wm.lang.wsdl.generator.WSDGenerator;
import com.wm.lang.xml.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsdlJobsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String WSDL = "<definitions name='Calc' targetNamespace='urn:calc' xmlns='http://schemas.xmlsoap.org/wsdl/'"
        + " xmlns:tns='urn:calc' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
        + "<types><xsd:schema targetNamespace='urn:calc'><xsd:element name='add' type='xsd:int'/></xsd:schema></types>"
        + "<message name='AddIn'><part name='parameters' element='tns:add'/></message>"
        + "<message name='AddOut'><part name='sum' type='xsd:int'/></message>"
        + "<portType name='CalcPort'><operation name='add'><input message='tns:AddIn'/><output message='tns:AddOut'/></operation></portType>"
        + "<binding name='CalcSoap' type='tns:CalcPort'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
        + "<operation name='add'><soap:operation soapAction='urn:calc#add'/><input><soap:body use='literal'/></input>"
        + "<output><soap:body use='literal'/></output></operation></binding>"
        + "<service name='CalcService'><port name='CalcPort' binding='tns:CalcSoap'><soap:address location='http://localhost:5555/calc'/></port></service>"
        + "</definitions>";

    @Test
    public void compilePackageAndGenerateBack() throws Exception {
        File f = tmp.newFile("calc.wsdl");
        Files.write(f.toPath(), WSDL.getBytes("UTF-8"));
        String url = f.toURI().toString();

        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            WSDCompiler.main(new String[] { url });
            WSDSourcePackager.main(new String[] { url });
        } finally {
            System.setOut(old);
        }
        String printed = out.toString();
        assertTrue(printed, printed.startsWith("Done" + System.lineSeparator() + "2"));
        assertTrue(printed, printed.contains("type-xsd=") && printed.contains("<xsd:element name=\"add\" type=\"xsd:int\"/>"));

        IData result = WSDCompiler.compile(new Namespace(), url, Locale.getDefault());
        WSD wsd = (WSD) IDataUtil.get(result.getCursor(), "wsdObj");
        Binding binding = wsd.getBindings()[0];
        assertEquals(WSDLKeys.PROTOCOL_TYPE_SOAP, binding.getProtocol());
        assertSame(wsd.getFolders()[0], binding.getPortType());
        OperationBindingInfo op = binding.getOperationInfo("add");
        assertEquals("literal", op.getInput().getExtendedElements()[0].getAttributeValue("use"));
        Port port = wsd.getServices()[0].getPorts()[0];
        assertEquals("http://localhost:5555/calc", port.getExtendedElement().getAttributeValue("location"));

        String src = IDataUtil.getString(new WSDGenerator().generate(wsd).getCursor(), "source");
        Document again = new Document(new ByteArrayInputStream(src.getBytes("UTF-8")), "gen", null, true, false);
        assertEquals("definitions", again.getFirstElement().getLocalNameWm().toString());
        assertTrue(src, src.contains("<wsdl:part name=\"sum\" type=\"xsd:int\"/>"));
        assertTrue(src, src.contains("<wsdl:binding name=\"CalcSoap\" type=\"tns:CalcPort\">"));
        assertTrue(src, src.contains("<soap:operation soapAction=\"urn:calc#add\"/>"));
        assertTrue(src, src.contains("<soap:address location=\"http://localhost:5555/calc\"/>"));
    }

    @Test
    public void portWithOnlyDocumentationCompiles() throws Exception {
        File f = tmp.newFile("doc.wsdl");
        Files.write(f.toPath(), WSDL.replace("<soap:address location='http://localhost:5555/calc'/>", "<documentation>not deployed</documentation>").getBytes("UTF-8"));
        IData result = WSDCompiler.compile(new Namespace(), f.toURI().toString(), Locale.getDefault());
        Port port = ((WSD) IDataUtil.get(result.getCursor(), "wsdObj")).getServices()[0].getPorts()[0];
        assertEquals("not deployed", port.getComment());
        assertNull(port.getExtendedElement());
    }

    static String xsd(String include) {
        return "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:calc'>"
            + "<xsd:include schemaLocation='" + include + "'/></xsd:schema>";
    }

    @Test
    public void schemasIncludingAndWsdlsImportingEachOtherArePackagedOnce() throws Exception {
        Files.write(tmp.newFile("a.xsd").toPath(), xsd("b.xsd").getBytes("UTF-8"));
        Files.write(tmp.newFile("b.xsd").toPath(), xsd("a.xsd").getBytes("UTF-8"));
        File f = tmp.newFile("inc.wsdl");
        Files.write(f.toPath(), WSDL.replace("<xsd:element", "<xsd:include schemaLocation='a.xsd'/><xsd:element").getBytes("UTF-8"));
        IData wsd = WSDSourcePackager.build(f.toURI().toString());
        assertEquals(4, WSDSourcePackager.makeItSimple(wsd).length);

        String imp = "<definitions targetNamespace='urn:calc' xmlns='http://schemas.xmlsoap.org/wsdl/'>"
            + "<import namespace='urn:calc' location='%s'/></definitions>";
        File one = tmp.newFile("one.wsdl");
        Files.write(one.toPath(), String.format(imp, "two.wsdl").getBytes("UTF-8"));
        Files.write(tmp.newFile("two.wsdl").toPath(), String.format(imp, "one.wsdl").getBytes("UTF-8"));
        assertEquals(3, WSDSourcePackager.makeItSimple(WSDSourcePackager.build(one.toURI().toString())).length);
    }

    @Test
    public void everySchemaOfAnImportedWsdlIsCollected() throws Exception {
        String imp = "<definitions targetNamespace='urn:calc' xmlns='http://schemas.xmlsoap.org/wsdl/'>"
            + "<import namespace='urn:calc' location='%s'/></definitions>";
        Files.write(tmp.newFile("deep.wsdl").toPath(), WSDL.replace("'add'", "'deep'").getBytes("UTF-8"));
        Files.write(tmp.newFile("types.wsdl").toPath(), WSDL.replace("</types>", "<xsd:schema targetNamespace='urn:more'>"
            + "<xsd:element name='sub' type='xsd:int'/></xsd:schema></types><import namespace='urn:calc' location='deep.wsdl'/>").getBytes("UTF-8"));
        File one = tmp.newFile("main.wsdl");
        Files.write(one.toPath(), String.format(imp, "types.wsdl").getBytes("UTF-8"));
        StringBuilder sources = new StringBuilder();
        for (IData x : WSDSourcePackager.getXSDArray(WSDSourcePackager.build(one.toURI().toString())))
            sources.append(((XSDSource) x).getSource());
        for (String name : new String[] { "add", "sub", "deep" })
            assertTrue(name, sources.toString().contains("<xsd:element name=\"" + name + "\""));
    }

    @Test
    public void theBuiltInWsdlSchemaIsWellFormed() throws Exception {
        File f = tmp.newFile("wsdlns.wsdl");
        Files.write(f.toPath(), WSDL.replace("<xsd:element", "<xsd:import namespace='http://schemas.xmlsoap.org/wsdl/'"
            + " schemaLocation='http://schemas.xmlsoap.org/wsdl/'/><xsd:element").getBytes("UTF-8"));
        IData[] xsds = WSDSourcePackager.getXSDArray(WSDSourcePackager.build(f.toURI().toString()));
        XSDSource wsdl = (XSDSource) xsds[xsds.length - 1];
        assertEquals("http://schemas.xmlsoap.org/wsdl/", wsdl.getNamespace());
        Document d = new Document(new ByteArrayInputStream(wsdl.getSource().getBytes("UTF-8")), "wsdl", null, true, false);
        d.completeLoad();
        assertEquals("schema", d.getFirstElement().getLocalNameWm().toString());
    }
}
