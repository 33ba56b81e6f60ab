package com.wm.lang.schema.xsd;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * The simple types XML Schema has built in, by QName, in the 2001 namespace and the two drafts
 * before it.
 */
public class BuiltIns extends Hashtable
{
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    static final String[] OLD = { "http://www.w3.org/1999/XMLSchema", "http://www.w3.org/2000/10/XMLSchema" };

    /**
     * One shared table, built once when the class loads.
     */
    private static final BuiltIns current = new BuiltIns();

    public static BuiltIns current()
    {
	return current;
    }

    private BuiltIns()
    {
	String[] primitives = { "anySimpleType", "string", "boolean", "decimal", "float", "double",
	    "duration", "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay",
	    "gMonth", "hexBinary", "base64Binary", "anyURI", "QName", "NOTATION" };
	// Index 0 is anySimpleType, which has no base and gets "string" as the last argument. Every
	// other primitive has anySimpleType as its base and passes its own name.
	for (int i = 0; i < primitives.length; i++)
	    add(new Datatype(primitives[i], XSD, i == 0 ? null : QName.create(XSD, "anySimpleType"),
			     i == 0 ? "string" : primitives[i]));
	// Each base must already be in the table before a type is derived from it. Otherwise get
	// returns null and derive fails, so the order of these calls matters.
	derive("normalizedString", "string", new String[] { "whiteSpace", "replace" });
	derive("token", "normalizedString", new String[] { "whiteSpace", "collapse" });
	derive("language", "token", new String[] { "pattern", "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*" });
	derive("NMTOKEN", "token", new String[] { "pattern", "\\c+" });
	derive("Name", "token", new String[] { "pattern", "\\i\\c*" });
	derive("NCName", "Name", new String[] { "pattern", "[\\i-[:]][\\c-[:]]*" });
	derive("ID", "NCName", null);
	derive("IDREF", "NCName", null);
	derive("ENTITY", "NCName", null);
	derive("integer", "decimal", new String[] { "fractionDigits", "0", "pattern", "[\\-+]?[0-9]+" });
	derive("nonPositiveInteger", "integer", new String[] { "maxInclusive", "0" });
	derive("negativeInteger", "nonPositiveInteger", new String[] { "maxInclusive", "-1" });
	derive("long", "integer", new String[] { "minInclusive", "-9223372036854775808", "maxInclusive", "9223372036854775807" });
	derive("int", "long", new String[] { "minInclusive", "-2147483648", "maxInclusive", "2147483647" });
	derive("short", "int", new String[] { "minInclusive", "-32768", "maxInclusive", "32767" });
	derive("byte", "short", new String[] { "minInclusive", "-128", "maxInclusive", "127" });
	derive("nonNegativeInteger", "integer", new String[] { "minInclusive", "0" });
	derive("unsignedLong", "nonNegativeInteger", new String[] { "maxInclusive", "18446744073709551615" });
	derive("unsignedInt", "unsignedLong", new String[] { "maxInclusive", "4294967295" });
	derive("unsignedShort", "unsignedInt", new String[] { "maxInclusive", "65535" });
	derive("unsignedByte", "unsignedShort", new String[] { "maxInclusive", "255" });
	derive("positiveInteger", "nonNegativeInteger", new String[] { "minInclusive", "1" });
	list("NMTOKENS", "NMTOKEN");
	list("IDREFS", "IDREF");
	list("ENTITIES", "ENTITY");
	// the drafts' names for the same types
	Object[] keys = keySet().toArray();
	for (int i = 0; i < keys.length; i++)
	    for (int j = 0; j < OLD.length; j++)
		put(QName.create(OLD[j], ((QName)keys[i]).getNCName()), get(keys[i]));
	// These two names exist only in the 1999 namespace, as other names for dateTime and anyURI.
	put(QName.create(OLD[0], "timeInstant"), get(QName.create(XSD, "dateTime")));
	put(QName.create(OLD[0], "uriReference"), get(QName.create(XSD, "anyURI")));
    }

    private void add(Datatype t)
    {
	put(t.getQName(), t);
    }

    private void derive(String name, String base, String[] facets)
    {
	Datatype t = ((Datatype)get(QName.create(XSD, base))).derive(name, XSD);
	// Facets come as name/value pairs, so the array length must be even; null means no facets.
	for (int i = 0; facets != null && i < facets.length; i += 2) {
	    // A pattern replaces the one inherited from the base, so NCName's pattern replaces Name's.
	    // Other facets are set on top of the base's.
	    if ("pattern".equals(facets[i]))
		t.clearFacet("pattern");
	    t.setFacet(facets[i], facets[i + 1]);
	}
	add(t);
    }

    private void list(String name, String item)
    {
	Datatype t = Datatype.createList(name, XSD, get(QName.create(XSD, item)));
	// A list type holds at least one item.
	t.setFacet("minLength", "1");
	add(t);
    }

    /**
     * This overloads rather than overrides, because it takes a QName. A call whose argument is
     * typed Object reaches Hashtable's version, which throws on null.
     */
    public boolean containsKey(QName name)
    {
	return name != null && super.containsKey(name);
    }

    public SimpleType get(QName name)
    {
	return name == null ? null : (SimpleType)super.get(name);
    }
}
