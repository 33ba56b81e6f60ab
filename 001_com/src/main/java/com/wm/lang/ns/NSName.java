package com.wm.lang.ns;

import com.wm.lang.ns.resources.ValidationBundle;
import com.wm.util.Config;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.coder.StringCodable;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * An <code>NSName</code> represents a hierarchical name
 * that identifies a node within the namespace.
 * <code>NSName</code>s are strings of words separated
 * by "." and/or ":" chars. The dot '.' separates
 * interface (folder) names in the hierarchy.
 * A colon ':' leads to the node name. The
 * full name is a concatenation of the interface(s) and the
 * node name separated by a colon.
 * <p>
 * New names are obtained through the static <code>create()</code>
 * methods, which return one shared instance per name string.
 * <p>
 * For example, if a node named "Loop_service"
 * resides in the interface "Looper" which is contained
 * in the interface "MyPackage", then its NSName is:
 * <pre>
 *    MyPackage.Looper:Loop_service
 * </pre>
 *
 * @see         Name
 */


public final class NSName implements StringCodable {

/** Word can not be empty message name. */
public static String EMPTY_WORD_MSG = ValidationBundle.EMPTY_WORD_MSG;

/** Interface part can not be empty message name. */
public static String EMPTY_WORD_INTERFACE_MSG = ValidationBundle.EMPTY_WORD_INTERFACE_MSG;

/** Node part of the NSName can not be empty message name. */
public static String EMPTY_WORD_NODE_MSG = ValidationBundle.EMPTY_WORD_NODE_MSG;

/** Extra words message name. */
public static String EXTRA_WORDS_MSG = ValidationBundle.EXTRA_WORDS_MSG;

/** Name does not start with an interface name. */
public static String NO_INTERFACE_MSG = ValidationBundle.NO_INTERFACE_MSG;

/** Words can not start with a digit. */
public static String LEADING_DIGIT_MSG = ValidationBundle.LEADING_DIGIT_MSG;

/** Illegal {@code c} illegal character. */
public static String ILLEGAL_CHAR_MSG = ValidationBundle.ILLEGAL_CHAR_MSG;

/** {@code c} is a reserved word. */
public static String RESERVED_WORD_MSG = ValidationBundle.RESERVED_WORD_MSG;

/** unexpected {@code t} token in {@code s} name. */
public static String UNEXPECTED_TOKEN_MSG = ValidationBundle.UNEXPECTED_TOKEN_MSG;

/** at index {@code i} is not an allowed character in a name or a word. */
public static String AT_INDEX_MSG = ValidationBundle.AT_INDEX_MSG;

/** Illegal {@code c} character at {@code i} position. */
public static String ILLEGAL_CHAR_MSG_NDX = ValidationBundle.ILLEGAL_CHAR_MSG_NDX;

/** Characters not allowed in a word; can be overridden with the
 * watt.server.illegalNSChars property. */
public static final char[] ILLEGAL_CHARS =
		Config.getProperty("- #&@^!%*:$./\\`;,~+=)"
						   +"(|}{][><\"","watt.server.illegalNSChars").toCharArray();

/** Reserved words */
public static final HashSet RESERVED_WORDS = initReservedWords();

/**
 * A name such as "a.b:x" has interface path a, b and node x; the dot separates folders and the
 * colon precedes the node.
 */
public static final String INTERFACE_SEP = ".";
public static final String NODE_SEP = ":";
/**
 * Both separators are passed to StringTokenizer with returnDelims set, so each separator comes
 * back as its own token.
 */
public static final String SEPS = ".:";

private static HashSet initReservedWords() {
  Object[]  o;

  o = new Object[] { "abstract","assert","boolean","break","byte","byvalue","case",
                     "cast","default","do","double","else","extends","false",
                     "final","goto","if","implements","import","inner",
                     "instanceof","int","operator","outer","package","private",
                     "protected","public","rest","synchronized","this","throw",
                     "throws","transient","true","try","catch","char","class",
                     "const","continue","finally","float","for","future","generic",
                     "interface","long","native","new","null","return",
                     "short","static","super","switch","var","void",
                     "volatile","while","clone","equals","finalize","getClass",
                     "hashCode","notify","notifyAll","toString","wait","auto",
                     "enum","extern","register","signed","sizeof","static",
                     "struct","typedef","union","unsigned","asm","delete",
                     "friend","inline","template","virtual" };

  int     l = o.length;
  // Capacity equals the word count with load factor 1.0, so the set is filled without rehashing.
  HashSet h = new HashSet(l, 1.0F);

  for (int i = 0; i < l; i++) {
    h.add(o[i]);
  }

  return h;
}

public static String validateWord(String name) {
	return validateWord(name, Locale.getDefault());
}

/**
 * Returns null when the word is valid, otherwise a localized message; an empty result is possible
 * if the message bundle is missing.
 */
public static String validateWord(String name, Locale locale) {

	if ( locale == null ) {
		locale = Locale.getDefault();
	}

	if ((name == null) || (name.length() < 1)) {
		return getValidationMessage(EMPTY_WORD_MSG, locale);
	}

	char c = name.charAt(0);

	// Only the first character is checked for a digit, so "a1" passes while "1a" fails.
	if (Character.isDigit(c)) {
		Object[] msgArgs = {new Character(c)};
		return getValidationMessage(LEADING_DIGIT_MSG, locale, msgArgs);
	}

	// The illegal-character check runs before the range check, so a word with both faults reports
	// the illegal character.
	for (int i = 0; i < ILLEGAL_CHARS.length; i++) {
		if (name.indexOf(ILLEGAL_CHARS[i]) >= 0) {
			Object[] msgArgs = { new Character(ILLEGAL_CHARS[i])};
			return getValidationMessage(ILLEGAL_CHAR_MSG, locale, msgArgs);
		}
	}

	int len = name.length();

	for (int i = 0; i < len; i++) {
		c = name.charAt(i);

		if (c > 255) {
			Object[] msgArgs = { new Character(c), new Integer(i) };
			return getValidationMessage(ILLEGAL_CHAR_MSG_NDX, locale, msgArgs);
		}
	}

	// The reserved check is case sensitive and matches whole words only, so "Class" and "classes"
	// pass.
	if (RESERVED_WORDS.contains(name)) {
		Object[] msgArgs = {name};
		return getValidationMessage(RESERVED_WORD_MSG, locale, msgArgs);
	}

	return null;
}

public static String validateName(String value) {
	return validateName(value, Locale.getDefault());
}

/**
 * Expects one or more interface words joined by dots, optionally followed by a colon and exactly
 * one node word; returns null when valid.
 */
public static String validateName(String value, Locale locale ) {

	String result = null;

	if ( locale == null ) {
		locale = Locale.getDefault();
	}

	if ((value == null) || (value.length() < 1))  {
		return getValidationMessage(EMPTY_WORD_MSG, locale);
	}

	StringTokenizer  st = new StringTokenizer(value, SEPS, true);
	String           token;

	if (!st.hasMoreTokens()) {
		return getValidationMessage(EMPTY_WORD_MSG, locale);
	}

	token = st.nextToken();
	// A name starting with a separator, such as ":x" or ".a", has no leading interface word.
	if (token.equals(NODE_SEP) || token.equals(INTERFACE_SEP)) {
		return getValidationMessage(NO_INTERFACE_MSG, locale);
	}

	result = validateWord(token, locale);
	if ( result != null ) {
		return result;
	}

	// Stops at the first colon; tokens after it are checked in the node step below.
	boolean    hasNode = false;

	while (st.hasMoreTokens()) {
		token = st.nextToken();
		if (token.equals(NODE_SEP)) {
			hasNode = true;
			break;
		} else if (!token.equals(INTERFACE_SEP)) {
			Object[] msgArgs = { token };
			result = getValidationMessage(UNEXPECTED_TOKEN_MSG, locale, msgArgs);
		} else {
			// A trailing dot, as in "a.", leaves the last interface word empty.
			if (!st.hasMoreTokens()) {
				result = getValidationMessage(EMPTY_WORD_INTERFACE_MSG, locale);
				break;
			}

			// Two separators in a row, as in "a..b", make this token a separator, which then fails
			// the word check.
			token = st.nextToken();
			result = validateWord(token, locale);

			if (result != null) {
				break;
			}
		}
	}

	if (result != null) {
		return result;
	}

	if (hasNode) {
		if (!st.hasMoreTokens()) {
			// A trailing colon, as in "a.b:", leaves the node word empty.
			result = getValidationMessage(EMPTY_WORD_NODE_MSG, locale);
		} else {
			token = st.nextToken();
			result = validateWord(token, locale );
		}
	}

	// Anything after the node word, e.g. the second colon in "a:b:c", is reported as extra,
	// replacing any earlier node result.
	if (st.hasMoreTokens()) {
		Object[] msgArgs = { st.nextToken() };
		result = getValidationMessage(EXTRA_WORDS_MSG, locale, msgArgs);
	}

	return result;
}

/**
 * Map from String to NSName to ensure each name is unique within JVM.
 */
static final HashMap names = new HashMap(503);

/**
 * Looks up an NSName in the universe of all NSNames and return
 * the one corresponding to <b>name</b>.
 * If none exists one is created and returned.
 * @param    name        name to create as NSName
 * @return   unique {@link NSName} representing <b>name</b>, or null
 *           if <b>name</b> is null or empty
 */
public static NSName create(String name) {
	// Null and empty names map to null instead of a shared instance.
	if ((name == null) || (name.length() == 0)) {
		return null;
	}

	NSName n;

	// Lookup and insertion happen under one lock so two threads creating the same string receive
	// the same instance, which lets callers compare names by identity.
	synchronized (names) {
		n = (NSName) names.get(name);
		if (n != null) {
			return n;
		}

		n = new NSName(name);
		names.put(name, n);
	}

	return n;
}

/**
 * Looks up an NSName in the universe of all NSNames and return
 * the one corresponding to <b>ifc</b>:<b>node</b>.
 * If none exists one is created and returned.
 * @param    ifc         interface NSName String
 * @param    node        node name String
 * @return   association NSName
 */
public static NSName create(String ifc, String node) {
	// The interface and node are joined with a colon, so create("a.b", "x") yields the name
	// "a.b:x".
	return (create(Strings.cat(ifc, NODE_SEP, node)));
}

/**
 * Constructs an NSName from an <b>ifcName</b> and an interface name path.
 * The node is the last element of <b>ifcPath</b>.
 *
 * @param    ifcName     a Name representing the entire interface
 *                       name path (includes separator chars)
 * @param    ifcPath     sequence of non-separator basenames in the interface path name
 */
private NSName(Name ifcName, Name[] ifcPath) {
	// This constructor does not register in the shared map, so its instance is not the one create
	// returns for the same string.
	this.fullName = ifcName.toString();
	this.ifcPath = ifcPath;
	this.node = ifcPath[ifcPath.length - 1];
}

private NSName(String name) {
	setValue(name);
}

public String getValue() {
	return toString();
}

public void setValue(String name) {
	// No validation is done here; the string is split as given, and setValue on a shared instance
	// changes it for every holder.
	fullName = name;

	/* split interface part from node part */
	StringTokenizer  is = new StringTokenizer(name, ":");

	// The tokenizer skips empty tokens, so a name like ":x" takes "x" as the interface part and
	// gets no node.
	if (is.hasMoreTokens()) {
		ifcName = Name.create(is.nextToken());

		StringTokenizer  ifc = new StringTokenizer(ifcName.toString(), ".");

		/** sequence of basenames in the interface path name */
		ifcPath = new Name[ifc.countTokens()];

		for (int i = 0; i < ifcPath.length; i++) {
			ifcPath[i] = Name.create(ifc.nextToken());
		}

		// Only the token after the first colon becomes the node; any later colon part is ignored.
		if (is.hasMoreTokens()) {  /* this is a node inside an interface */
			node = Name.create(is.nextToken());
			isInterface = false;
		} else if (ifcPath.length > 0) {
			node = ifcPath[ifcPath.length - 1];  /* last interface basename */
			isInterface = true;  /* this name is an interface node */
		}
	}
}

/**
 * @return character array containing illegal name chars
 */
public static char[] getIllegalChars() {
	return ILLEGAL_CHARS;
}

/** Everything before the first NODE_SEP */
Name   ifcName;

/** Interface path portion of this NSName represented as a sequence of
 *  Names.  Names in the path are non-separator base names in the
 *  interface hierarchy (e.g. "a.b:x" would be represented as Name{"a",
 *  "b"}). */
Name[] ifcPath;

/** This node's base name.  For node names (e.g. "a.b:x") it is the
 *  part after the NODE_SEP; for interface names it is the last
 *  field of the interface path. */
Name  node;

/**  Unique string representing this name. */
String  fullName;

/** True if this name is an interface or folder name. */
boolean  isInterface;

/**
 * Obtain the parent interface portion of this NSName, sans any trailing
 * colon separator and node name.
 * @return  the parent interface name, a Name
 */
public Name getInterfaceName() {
	return ifcName;
}

public NSName getInterfaceNSName() {
	return create(ifcName.toString());  /* leaves off trailing node */
}

/**
 * The parent drops the last folder of the interface part, so "a.b:x" gives "a" and a one-folder
 * name gives null.
 */
public NSName getParent() {
	String ifcStr = ifcName.toString();
	int    lastDot = ifcStr.lastIndexOf(INTERFACE_SEP);

	if (lastDot >= 0) {
		return create(ifcStr.substring(0, lastDot));
	}

	return null;
}

/**
 * Return the basename portion of this NSName.
 * @return  the node's leaf or base name
 */
public Name getNodeName() {
	return node;
}

/**
 * Gets the full name of this node, as it was created.
 * @return  full name of this node
 */
public String getFullName() {
	return fullName;
}

/**
 * Gets the full name of this node.
 * @return the full name of this node
 */
public String toString() {
	return getFullName();
}

/**
 * Gets the directory of this node below <b>nsRoot</b>: the interface
 * directory, plus the node name if this is not an interface name.
 *
 * @param nsRoot The root directory.
 *
 * @return the directory of this node below nsRoot
 */
public File getNodeDir(File nsRoot) {
	nsRoot = getInterfaceDir(nsRoot);

	// Interface names already end in their own folder, so only node names append the node as a
	// further directory.
	if (!isInterface) {
		nsRoot = new File(nsRoot, getNodeName().toString());
	}

	return nsRoot;
}

/**
 * Gets the directory of this name's interface path below <b>nsRoot</b>,
 * one sub-directory per interface path element.
 *
 * @param nsRoot The root directory.
 *
 * @return the directory of the interface path below nsRoot
 */
public File getInterfaceDir(File nsRoot) {
	Name[] path = getInterfacePath();

	for (int i = 0; i < path.length; i++) {
		nsRoot = new File(nsRoot, path[i].toString());
	}

	return nsRoot;
}

/**
 * Obtain the interface path names as a sequence of Names representing
 * the interfaces (folders) addressed by this NSName, without separators.
 *
 * @return the interface path names of this NSName
 */
public Name[] getInterfacePath() {
	return ifcPath;
}

/**
 * Indicates whether this is an interface or folder name.
 * @return true if this is interface node name
 */
public boolean isInterface() {
	return isInterface;
}

/**
 * Looks up the <code>com.wm.lang.ns.resources.ValidationBundle</code> resource bundle associated
 * with this message and if it is defined, returns the given resource, applying optional
 * formatting parameter(s).
 *
 * @param key     the property key
 * @param locale  the locale to use when searching for the resource bundle.
 *
 * @return  A string appropriate for display, or an empty string if the bundle can't be found.
 */
protected static String getValidationMessage(String key, Locale locale) {
  return getValidationMessage(key, locale, null);
}


/**
 * Any missing bundle or key yields an empty string rather than an exception, so callers get a
 * non-null message whenever validation fails.
 */
protected static String getValidationMessage(String key, Locale locale, Object[] object) {
  String    msg = null;

  try {
    if ( locale == null )
      locale = Locale.getDefault();

    ResourceBundle lb = ResourceBundle.getBundle("com.wm.lang.ns.resources.ValidationBundle", locale);

    if ( lb == null ) {
      return new String();
    }

    msg = lb.getString(key);
    // With null arguments the pattern is formatted with no substitutions.
    return MessageFormat.format(msg, object);

  }
  catch (MissingResourceException mre) {
    // bundle or key missing: return an empty message
    return new String();
  }
}

}
