package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.xml.Document;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compiles the element and attribute-list declarations of a DTD into a schema without target
 * namespace: each element becomes a global element declaration of an anonymous type.
 */
public class DTDCompiler
{
    /**
     * Only ELEMENT, ATTLIST and ENTITY declarations are read; any other markup is skipped.
     */
    private static final Pattern DECL = Pattern.compile("<!(ELEMENT|ATTLIST|ENTITY)\\s+(.*?)>", Pattern.DOTALL);
    /**
     * Matches only parameter entities with a quoted value. Group 3 or 4 holds the value, depending
     * on the quote used.
     */
    private static final Pattern PE = Pattern.compile("%\\s+([^\\s]+)\\s+(\"([^\"]*)\"|'([^']*)')");
    /**
     * Groups: 1 is the name and 2 the type (a list, or a keyword possibly followed by a list, as
     * NOTATION takes). 4 is the default declaration, 5 is present for #FIXED, and 6 is the quoted
     * value with its quotes.
     */
    private static final Pattern ATT = Pattern.compile("([^\\s]+)\\s+(\\([^)]*\\)|[A-Z]+(\\s+\\([^)]*\\))?)\\s+(#REQUIRED|#IMPLIED|(#FIXED\\s+)?(\"[^\"]*\"|'[^']*'))");

    /**
     * @param name the name of the schema node
     * @param url where dtd comes from (may be null)
     * @param dtd the text of the DTD
     * @param isTransient whether the schema stays out of the namespace
     * @param returnSchemas whether the result holds the schemas (under "schemaArray")
     */
    public static Values compile(Namespace ns, NSPackage pkg, NSName name, String url, String dtd,
				 boolean isTransient, boolean returnSchemas, Locale locale)
    {
	Values result = new Values();
	try {
	    NSSchema schema = isTransient ? NSSchema.createTransientSchema(ns, pkg, name) : NSSchema.create(ns, pkg, name);
	    build(schema, dtd);
	    // Only a schema that is not transient, and has both a namespace and a name, is registered.
	    if (!isTransient && ns != null && name != null)
		ns.registerSchema(schema);
	    result.put("isSuccessful", "true");
	    if (returnSchemas)
		result.put("schemaArray", new NSSchema[] { schema });
	} catch (Exception x) {
	    Values error = new Values();
	    error.put("errorCode", "DTDC-001");
	    error.put("errorMessage", x.getMessage());
	    result.put("isSuccessful", "false");
	    result.put("errors", new Values[] { error });
	}
	return result;
    }

    /** @param dtdInput the text of a DTD, or the URL of one */
    public static NSSchema[] compileIntoTransientSchemas(Namespace ns, String dtdInput)
	throws Exception
    {
	String dtd = dtdInput;
	// Input containing no '<' is taken as a location, and its bytes are read as UTF-8.
	if (dtdInput.indexOf('<') < 0) {
	    InputStream in = Document.getHostServices().getInputStream(dtdInput);
	    try {
		dtd = new String(in.readAllBytes(), "UTF-8");
	    } finally {
		in.close();
	    }
	}
	NSSchema schema = NSSchema.createTransientSchema(ns, null, null);
	build(schema, dtd);
	return new NSSchema[] { schema };
    }

    static void build(Schema schema, String dtd)
	throws TNSException
    {
	// Comments go first so declarations inside them are not read.
	dtd = dtd.replaceAll("(?s)<!--.*?-->", "");
	HashMap entities = new HashMap();
	Matcher m = DECL.matcher(dtd);
	ArrayList decls = new ArrayList();
	while (m.find()) {
	    if (m.group(1).equals("ENTITY")) {
		Matcher pe = PE.matcher(m.group(2));
		if (pe.lookingAt())
		    entities.put(pe.group(1), pe.group(3) != null ? pe.group(3) : pe.group(4));
	    } else {
		// Expanded against the entities declared so far. An entity declared later, or not at all,
		// expands to nothing.
		decls.add(new String[] { m.group(1), expand(m.group(2), entities).trim() });
	    }
	}
	// Elements are done in a pass of their own, so an ATTLIST may come before the ELEMENT it
	// belongs to.
	HashMap types = new HashMap();
	for (int i = 0; i < decls.size(); i++) {
	    String[] d = (String[])decls.get(i);
	    if (!d[0].equals("ELEMENT"))
		continue;
	    String[] parts = d[1].split("\\s+", 2);
	    WmComplexType type = new WmComplexType();
	    // Whitespace is removed from the spec, e.g. "(a , b)*" becomes "(a,b)*". A declaration
	    // with no spec counts as EMPTY.
	    String spec = parts.length > 1 ? parts[1].replaceAll("\\s", "") : "EMPTY";
	    if (spec.equals("ANY")) {
		type.setModel(Model.create(0, -1, Model.ANY));
	    } else if (spec.startsWith("(#PCDATA")) {
		// "(#PCDATA|a|b)*" becomes "|a|b", which splits into "", "a" and "b". The empty name is
		// skipped.
		String[] names = spec.replaceAll("[()*#]|PCDATA", "").split("\\|");
		ComplexModel choice = (ComplexModel)Model.create(0, -1, Model.CHOICE);
		for (int n = 0; n < names.length; n++)
		    if (names[n].length() > 0)
			choice.addModel(element(type, names[n], 1, 1));
		ComplexModel mixed = (ComplexModel)Model.create(Model.MIXED);
		mixed.addModel(choice);
		type.setModel(mixed);
		// Text-only content, "(#PCDATA)", gets xsd:string as its simple type.
		if (choice.getModels().length == 0)
		    type.setSimpleType(BuiltIns.current().get(QName.create(BuiltIns.XSD, "string")));
	    } else if (!spec.equals("EMPTY")) {
		int[] pos = { 0 };
		type.setModel(particle(type, spec, pos));
	    }
	    types.put(parts[0], type);
	    WmElement e = new WmElement(parts[0]);
	    e.setType(type);
	    schema.put(e);
	}
	for (int i = 0; i < decls.size(); i++) {
	    String[] d = (String[])decls.get(i);
	    if (!d[0].equals("ATTLIST"))
		continue;
	    String[] parts = d[1].split("\\s+", 2);
	    WmComplexType type = (WmComplexType)types.get(parts[0]);
	    // An ATTLIST for an undeclared element, or one with no definitions, is ignored.
	    if (type == null || parts.length < 2)
		continue;
	    Matcher a = ATT.matcher(parts[1]);
	    while (a.find()) {
		WmAttribute attr = new WmAttribute(a.group(1));
		attr.setType(attributeType(a.group(2)));
		String def = a.group(4);
		// #IMPLIED leaves the use unset and has no value (group 6 is null).
		if (def.equals("#REQUIRED"))
		    attr.setUse("required");
		else if (a.group(6) != null) {
		    // The quotes are stripped: "'a b'" gives a b.
		    String v = a.group(6).substring(1, a.group(6).length() - 1);
		    if (a.group(5) != null)
			attr.setFixedValue(v);
		    else
			attr.setDefaultValue(v);
		}
		type.addAttribute(attr);
	    }
	}
    }

    private static String expand(String s, HashMap entities)
    {
	// At most 16 rounds, so nested references expand but an entity that refers to itself cannot
	// loop forever.
	for (int guard = 0; guard < 16 && s.indexOf('%') >= 0; guard++) {
	    Matcher m = Pattern.compile("%([^;\\s]+);").matcher(s);
	    StringBuffer sb = new StringBuffer();
	    while (m.find()) {
		String v = (String)entities.get(m.group(1));
		m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
	    }
	    m.appendTail(sb);
	    s = sb.toString();
	}
	return s;
    }

    private static ContentType attributeType(String t)
    {
	// A list becomes NMTOKEN restricted to each listed value: "(yes|no)" gives the enumeration
	// yes, no.
	if (t.startsWith("(") || t.startsWith("NOTATION")) {
	    Datatype d = ((Datatype)BuiltIns.current().get(QName.create(BuiltIns.XSD, "NMTOKEN"))).derive(null, null);
	    String[] values = t.substring(t.indexOf('(') + 1, t.lastIndexOf(')')).split("\\|");
	    for (int i = 0; i < values.length; i++)
		d.setFacet("enumeration", values[i].trim());
	    return d;
	}
	// Other keywords are looked up as built-ins of the same name. One with no such built-in, like
	// CDATA, becomes string.
	SimpleType s = BuiltIns.current().get(QName.create(BuiltIns.XSD, t.trim()));
	return s != null ? s : BuiltIns.current().get(QName.create(BuiltIns.XSD, "string"));
    }

    private static Model element(WmComplexType type, String name, int min, int max)
    {
	// Names are unqualified. Each is added to the type only once, as a reference to the global
	// element of that name.
	QName q = QName.create((String)null, name);
	if (type.getElement(q) == null)
	    type.addElement(new WmElementRef(q));
	return Model.createElement(q, min, max);
    }

    /** Reads one content particle of spec at pos[0]. */
    private static Model particle(WmComplexType type, String spec, int[] pos)
    {
	Model m;
	if (spec.charAt(pos[0]) == '(') {
	    pos[0]++;
	    ArrayList items = new ArrayList();
	    // ',' by default, so a one-item group like "(a)" is a sequence. The last separator seen
	    // decides the kind of group.
	    char sep = ',';
	    while (pos[0] < spec.length() && spec.charAt(pos[0]) != ')') {
		char c = spec.charAt(pos[0]);
		if (c == ',' || c == '|') {
		    sep = c;
		    pos[0]++;
		    continue;
		}
		items.add(particle(type, spec, pos));
	    }
	    // Steps over the ')'.
	    pos[0]++;
	    ComplexModel group = (ComplexModel)Model.create(sep == '|' ? Model.CHOICE : Model.SEQUENCE);
	    for (int i = 0; i < items.size(); i++)
		group.addModel((Model)items.get(i));
	    m = group;
	} else {
	    int start = pos[0];
	    while (pos[0] < spec.length() && "(),|?*+".indexOf(spec.charAt(pos[0])) < 0)
		pos[0]++;
	    m = element(type, spec.substring(start, pos[0]), 1, 1);
	}
	if (pos[0] < spec.length()) {
	    switch (spec.charAt(pos[0])) {
	    // -1 stands for no upper bound, as '*' shows.
	    case '?': m.setOccurs(0, 1); pos[0]++; break;
	    case '*': m.setOccurs(0, -1); pos[0]++; break;
	    case '+': m.setOccurs(1, -1); pos[0]++; break;
	    }
	}
	return m;
    }
}
