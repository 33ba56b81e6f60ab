package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.SimpleType;
import com.wm.util.QName;
import com.wm.util.Values;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * A simple type built on one of the primitive types of XML Schema, narrowed by facets; with an
 * item type it is a list of values of that type.
 */
public class Datatype extends SimpleType
{
    public static final String KEY_BASE = "base";
    public static final String KEY_PRIMITIVE = "primitive";
    public static final String KEY_ITEM_TYPE = "itemType";
    public static final String KEY_ABSTRACT = "abstract";
    public static final String KEY_FACETS = "facets";

    static final String[] FACETS = { "length", "minLength", "maxLength", "pattern", "enumeration",
	"whiteSpace", "maxInclusive", "maxExclusive", "minInclusive", "minExclusive", "totalDigits",
	"fractionDigits" };

    /**
     * Accepts "+3", "1." and ".5"; no exponent.
     */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    /**
     * Adds an exponent and INF, -INF and NaN; "+INF" does not match.
     */
    private static final Pattern FLOAT = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|-?INF|NaN");
    /**
     * The lookaheads need a number after P and after T, so "P" and "PT" fail while "P1Y" and
     * "PT0S" pass.
     */
    private static final Pattern DURATION = Pattern.compile("-?P(?=\\d|T\\d)(\\d+Y)?(\\d+M)?(\\d+D)?(T(?=\\d)(\\d+H)?(\\d+M)?(\\d+(\\.\\d+)?S)?)?");
    /**
     * Offsets reach +14:00 or -14:00; below that, hours 00 to 13 with any minutes.
     */
    private static final String TZ = "(Z|[+-](0\\d|1[0-3]):[0-5]\\d|[+-]14:00)?";
    /**
     * Four digits, or five or more without a leading zero: "0001" and "12345" pass, "01234" fails.
     */
    private static final String YEAR = "-?([1-9]\\d{4,}|\\d{4})";
    private static final String DATE = YEAR + "-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])";
    /**
     * 24:00:00 is accepted only with an all-zero fraction.
     */
    private static final String TIME = "(([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?|24:00:00(\\.0+)?)";
    private static final Hashtable LEXICAL = new Hashtable();
    static {
	LEXICAL.put("dateTime", Pattern.compile(DATE + "T" + TIME + TZ));
	LEXICAL.put("date", Pattern.compile(DATE + TZ));
	LEXICAL.put("time", Pattern.compile(TIME + TZ));
	LEXICAL.put("gYearMonth", Pattern.compile(YEAR + "-(0[1-9]|1[0-2])" + TZ));
	LEXICAL.put("gYear", Pattern.compile(YEAR + TZ));
	LEXICAL.put("gMonthDay", Pattern.compile("--(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])" + TZ));
	LEXICAL.put("gDay", Pattern.compile("---(0[1-9]|[12]\\d|3[01])" + TZ));
	LEXICAL.put("gMonth", Pattern.compile("--(0[1-9]|1[0-2])" + TZ));
	// An even number of hex digits; the empty string passes.
	LEXICAL.put("hexBinary", Pattern.compile("([0-9a-fA-F]{2})*"));
	LEXICAL.put("boolean", Pattern.compile("true|false|1|0"));
	LEXICAL.put("QName", Pattern.compile("([\\p{L}_][\\w.\\-]*:)?[\\p{L}_][\\w.\\-]*"));
	LEXICAL.put("duration", DURATION);
	LEXICAL.put("decimal", DECIMAL);
	LEXICAL.put("float", FLOAT);
	LEXICAL.put("double", FLOAT);
    }

    QName base;
    String primitive;
    SimpleType itemType;
    boolean abstractType;
    /** facet name to value: String, or String[] for enumeration and pattern */
    Hashtable facets = new Hashtable();
    private transient PerlRegex regex;

    public Datatype()
    {
    }

    public Datatype(String name, String targetNS, QName base, String primitive)
    {
	this.name = name;
	this.targetNS = targetNS;
	this.base = base;
	this.primitive = primitive;
    }

    /** @return a type named name (in targetNS) derived from this one, with its facets. */
    public Datatype derive(String name, String targetNS)
    {
	// The new type's base is this type's name; the facet table is copied, so later facets on
	// either type stay apart.
	Datatype d = new Datatype(name, targetNS, getQName(), primitive);
	d.itemType = itemType;
	d.facets = (Hashtable)facets.clone();
	return d;
    }

    /** @return a list type whose items are of itemType. */
    public static Datatype createList(String name, String targetNS, SimpleType itemType)
    {
	Datatype d = new Datatype(name, targetNS, null, "string");
	d.itemType = itemType;
	// Collapsed so items are split on single spaces.
	d.setFacet("whiteSpace", "collapse");
	return d;
    }

    /** @return the type this one restricts, or null. */
    public Datatype getBase()
    {
	// Built-ins first, then the name is looked up in this type's schemas; a base that is not a
	// Datatype gives null.
	SimpleType t = com.wm.lang.schema.xsd.BuiltIns.current().get(base);
	if (t == null && base != null) {
	    DatatypeRef ref = new DatatypeRef(base);
	    ref.setOwner(owner);
	    ref.setSchemas(getSchemas());
	    t = ref.getTargetType();
	}
	return t instanceof Datatype ? (Datatype)t : null;
    }

    public QName getBaseName()
    {
	return base;
    }

    public String getPrimitive()
    {
	return primitive;
    }

    public SimpleType getItemType()
    {
	return itemType;
    }

    public String getVersion()
    {
	return "dtVersion2";
    }

    /** The base as a reference (named user types then show as dependencies), the item and member types. */
    public com.wm.xsd.graph.XSNode[] edges()
    {
	java.util.Vector v = new java.util.Vector();
	// Built-in bases are left out of the edges.
	if (base != null && com.wm.lang.schema.xsd.BuiltIns.current().get(base) == null) {
	    DatatypeRef ref = new DatatypeRef(base);
	    ref.setOwner(owner);
	    ref.setSchemas(getSchemas());
	    v.addElement(ref);
	}
	if (itemType != null)
	    v.addElement(itemType);
	com.wm.xsd.graph.XSNode[] e = new com.wm.xsd.graph.XSNode[v.size()];
	v.copyInto(e);
	return e;
    }

    public boolean isAbstract()
    {
	return abstractType;
    }

    public void setAbstract(boolean b)
    {
	abstractType = b;
    }

    /** Sets a facet; patterns and enumerations add to those set before. */
    public void setFacet(String facet, String value)
    {
	// Each call adds one value: two patterns give a two-element array. The compiled patterns are
	// dropped so they are built again.
	if ("pattern".equals(facet) || "enumeration".equals(facet)) {
	    String[] old = (String[])facets.get(facet);
	    String[] n = new String[old == null ? 1 : old.length + 1];
	    if (old != null)
		System.arraycopy(old, 0, n, 0, old.length);
	    n[n.length - 1] = value;
	    facets.put(facet, n);
	    regex = null;
	} else {
	    facets.put(facet, value);
	}
    }

    /** Drops a facet (a restriction's patterns replace those of its base). */
    public void clearFacet(String facet)
    {
	facets.remove(facet);
	regex = null;
    }

    public Object getFacet(String facet)
    {
	return facets.get(facet);
    }

    /** @return whether facet is the name of a facet of XML Schema. */
    public static boolean isFacet(String facet)
    {
	for (int i = 0; i < FACETS.length; i++)
	    if (FACETS[i].equals(facet))
		return true;
	return false;
    }

    String whiteSpace()
    {
	String ws = (String)facets.get("whiteSpace");
	if (ws != null)
	    return ws;
	// Without the facet, string types preserve white space and all others collapse it.
	return "string".equals(primitive) ? "preserve" : "collapse";
    }

    static String normalize(String value, String whiteSpace)
    {
	if ("preserve".equals(whiteSpace))
	    return value;
	// Replace turns each tab, LF and CR into a space; collapse also joins runs and trims: " a\t\tb
	// " becomes "a b".
	String s = value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	if ("replace".equals(whiteSpace))
	    return s;
	StringBuffer sb = new StringBuffer();
	StringTokenizer st = new StringTokenizer(s, " ");
	while (st.hasMoreTokens()) {
	    if (sb.length() > 0)
		sb.append(' ');
	    sb.append(st.nextToken());
	}
	return sb.toString();
    }

    public boolean validate(String value, Object workspace)
    {
	// A null value is checked as the empty string.
	if (value == null)
	    value = "";
	if (abstractType)
	    return invalid(workspace, value, "abstract type");
	value = normalize(value, whiteSpace());
	String[] enumeration = (String[])facets.get("enumeration");
	if (enumeration != null) {
	    boolean found = false;
	    // Enumerated values are normalized the same way, so under collapse " a " matches "a".
	    for (int i = 0; i < enumeration.length && !found; i++)
		found = value.equals(normalize(enumeration[i], whiteSpace()));
	    if (!found)
		return invalid(workspace, value, "not one of the enumerated values");
	}
	String[] patterns = (String[])facets.get("pattern");
	if (patterns != null) {
	    // Compiled once and reused until the patterns change.
	    if (regex == null)
		regex = PerlRegex.create(patterns);
	    if (!regex.match(value))
		return invalid(workspace, value, "does not match the pattern");
	}
	// Each item is checked by the item type, length counts items ("1 2 3" is 3), and the lexical
	// and range checks are skipped; "" is a list of 0 items.
	if (itemType != null) {
	    StringTokenizer st = new StringTokenizer(value, " ");
	    int n = 0;
	    for (; st.hasMoreTokens(); n++)
		if (!itemType.validate(st.nextToken(), workspace))
		    return false;
	    return checkLength(n, value, workspace);
	}
	String reason = checkLexical(value);
	if (reason != null)
	    return invalid(workspace, value, reason);
	if (!checkLength(length(value), value, workspace))
	    return false;
	reason = checkRange(value);
	return reason == null || invalid(workspace, value, reason);
    }

    /** @return why value is not a lexical form of the primitive type, or null. */
    String checkLexical(String value)
    {
	// Without a primitive there is no lexical check.
	if (primitive == null)
	    return null;
	Pattern p = (Pattern)LEXICAL.get(primitive);
	if (p != null && !p.matcher(value).matches())
	    return "not a valid " + primitive;
	if ("base64Binary".equals(primitive)) {
	    try {
		// The MIME decoder ignores characters outside the alphabet, so the text without white
		// space is also matched against the alphabet.
		Base64.getMimeDecoder().decode(value);
		if (!value.replaceAll("\\s", "").matches("[A-Za-z0-9+/]*={0,2}"))
		    return "not a valid base64Binary";
	    } catch (IllegalArgumentException x) {
		return "not a valid base64Binary";
	    }
	}
	// The only check on anyURI is that it holds no space.
	if ("anyURI".equals(primitive) && value.indexOf(' ') >= 0)
	    return "not a valid anyURI";
	return null;
    }

    int length(String value)
    {
	// Lengths are in octets for binary types ("0aff" is 2, "QUJD" is 3) and in code points
	// otherwise, so a surrogate pair counts once.
	if ("hexBinary".equals(primitive))
	    return value.length() / 2;
	if ("base64Binary".equals(primitive))
	    return Base64.getMimeDecoder().decode(value).length;
	return value.codePointCount(0, value.length());
    }

    private boolean checkLength(int n, String value, Object workspace)
    {
	// An absent or non-integer facet is -1 and is not checked.
	int len = intFacet("length"), min = intFacet("minLength"), max = intFacet("maxLength");
	if ((len >= 0 && n != len) || (min >= 0 && n < min) || (max >= 0 && n > max))
	    return invalid(workspace, value, "length " + n + " is not allowed");
	return true;
    }

    private int intFacet(String facet)
    {
	String v = (String)facets.get(facet);
	try {
	    return v == null ? -1 : Integer.parseInt(v.trim());
	} catch (NumberFormatException x) {
	    return -1;
	}
    }

    /** @return why value lies outside the bounds or digit limits, or null. */
    String checkRange(String value)
    {
	boolean decimal = "decimal".equals(primitive);
	if (decimal) {
	    BigDecimal d = new BigDecimal(value.startsWith("+") ? value.substring(1) : value);
	    // Trailing zeros do not count: "12.50" has 3 digits with 1 fraction digit, and "1200" has
	    // 4 digits.
	    BigDecimal stripped = d.stripTrailingZeros();
	    int total = intFacet("totalDigits"), fraction = intFacet("fractionDigits");
	    int scale = Math.max(0, stripped.scale());
	    if (fraction >= 0 && scale > fraction)
		return "more than " + fraction + " fraction digits";
	    if (total >= 0 && Math.max(stripped.precision() - Math.min(0, stripped.scale()), scale) > total)
		return "more than " + total + " digits";
	}
	String[] bounds = { "minInclusive", "minExclusive", "maxInclusive", "maxExclusive" };
	for (int i = 0; i < bounds.length; i++) {
	    String b = (String)facets.get(bounds[i]);
	    if (b == null)
		continue;
	    // Decimals and floats compare by value; every other type compares as plain text. The bound
	    // is trimmed; the value is already normalized.
	    int c = compare(value, b.trim());
	    // Follows the order of bounds: at least, above, at most, below.
	    boolean ok = i == 0 ? c >= 0 : i == 1 ? c > 0 : i == 2 ? c <= 0 : c < 0;
	    if (!ok)
		return "outside " + bounds[i] + " " + b;
	}
	return null;
    }

    private int compare(String a, String b)
    {
	if ("decimal".equals(primitive))
	    return new BigDecimal(a.startsWith("+") ? a.substring(1) : a).compareTo(new BigDecimal(b.startsWith("+") ? b.substring(1) : b));
	if ("float".equals(primitive) || "double".equals(primitive))
	    return Double.compare(toDouble(a), toDouble(b));
	return a.compareTo(b);
    }

    private static double toDouble(String s)
    {
	if (s.equals("INF"))
	    return Double.POSITIVE_INFINITY;
	if (s.equals("-INF"))
	    return Double.NEGATIVE_INFINITY;
	return Double.parseDouble(s);
    }

    public Object deepClone()
    {
	// Copied through the data form, so the facets and item type are new objects; the owner is not
	// in the data and is set afterwards.
	Datatype d = new Datatype();
	d.setFromData(getAsData());
	d.owner = owner;
	return d;
    }

    public Values getValues()
    {
	return Values.use(getAsData());
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	c.insertAfter(KEY_CONTENTTYPE, String.valueOf(SIMPLE));
	c.insertAfter(KEY_NAME, name);
	if (targetNS != null)
	    c.insertAfter(KEY_TARGETNS, targetNS);
	if (base != null)
	    c.insertAfter(KEY_BASE, base.getAsData());
	c.insertAfter(KEY_PRIMITIVE, primitive);
	if (abstractType)
	    c.insertAfter(KEY_ABSTRACT, "true");
	if (itemType != null)
	    c.insertAfter(KEY_ITEM_TYPE, itemType.getAsData());
	IData f = IDataFactory.create();
	IDataCursor fc = f.getCursor();
	// Facet values are stored as held: String, or String[] for patterns and enumerations.
	for (Enumeration e = facets.keys(); e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    fc.insertAfter(key, facets.get(key));
	}
	fc.destroy();
	c.insertAfter(KEY_FACETS, f);
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	name = IDataUtil.getString(c, KEY_NAME);
	targetNS = IDataUtil.getString(c, KEY_TARGETNS);
	IData b = IDataUtil.getIData(c, KEY_BASE);
	base = b == null ? null : QName.create(b);
	primitive = IDataUtil.getString(c, KEY_PRIMITIVE);
	abstractType = "true".equals(IDataUtil.getString(c, KEY_ABSTRACT));
	IData item = IDataUtil.getIData(c, KEY_ITEM_TYPE);
	// The item type is read with no owner namespace.
	itemType = item == null ? null : com.wm.lang.schema.DatatypeFactory.create(null, item);
	// The facets are replaced, not merged, and the compiled patterns are dropped.
	facets = new Hashtable();
	IData f = IDataUtil.getIData(c, KEY_FACETS);
	if (f != null) {
	    IDataCursor fc = f.getCursor();
	    for (boolean more = fc.first(); more; more = fc.next())
		facets.put(fc.getKey(), fc.getValue());
	    fc.destroy();
	}
	regex = null;
	c.destroy();
    }

    /** @return the names of the facets set on this type. */
    public String[] getFacetNames()
    {
	ArrayList l = new ArrayList(facets.keySet());
	return (String[])l.toArray(new String[l.size()]);
    }
}
