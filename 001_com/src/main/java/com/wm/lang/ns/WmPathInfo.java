package com.wm.lang.ns;

import java.util.ArrayList;

/**
 * Field paths: steps "name;type;dim" (";reference" added for references) joined by "/", from
 * the root record down. A name holding a separator or a quote is written in double quotes with
 * its quotes doubled.
 */
public class WmPathInfo
{
    /** @return the path from the root record to field. */
    public static String createPath(NSField field)
    {
	// Passing 0 writes the field's dimension. Only a negative dim leaves it out.
	return createPath(field, 0);
    }

    /**
     * @param dim the dimension written for field itself; -1 leaves its dimension out (for
     *        matching paths that differ only there)
     */
    public static String createPath(NSField field, int dim)
    {
	StringBuffer sb = new StringBuffer();
	NSRecord parent = field.getParentRecord();
	// The root record writes no step, so paths start at its children. A field a in record b in the
	// root gives "b;type;dim/a;type;dim".
	if (parent != null && parent.getParentRecord() != null) {
	    sb.append(createPath(parent));
	    sb.append(NSField.SEPARATOR_PATH);
	}
	sb.append(encodePathName(field.getName()));
	sb.append(NSField.SEPARATOR_TYPE).append(field.getType());
	// dim affects only this field's step. Parent steps always carry their dimension.
	if (dim >= 0)
	    sb.append(NSField.SEPARATOR_TYPE).append(field.getDimensions());
	return sb.toString();
    }

    public static String getPath(String name, int type, int dim)
    {
	return encodePathName(name) + NSField.SEPARATOR_TYPE + type + NSField.SEPARATOR_TYPE + dim;
    }

    public static String getPath(String name, int type, int dim, NSName referenceName)
    {
	String path = getPath(name, type, dim);
	return referenceName == null ? path : path + NSField.SEPARATOR_TYPE + referenceName.getFullName();
    }

    public static String getPath(String[] names, int[] types, int[] dims)
    {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < names.length; i++) {
	    if (i > 0)
		sb.append(NSField.SEPARATOR_PATH);
	    sb.append(getPath(names[i], types[i], dims[i]));
	}
	return sb.toString();
    }

    public static String encodePathName(String s)
    {
	// A null name becomes empty and parses back as an empty name, not null.
	if (s == null)
	    return "";
	// Names without / ; or " are written as they are. a"b is written as "a""b" and a/b as "a/b" in
	// quotes.
	if (s.indexOf('/') < 0 && s.indexOf(';') < 0 && s.indexOf('"') < 0)
	    return s;
	StringBuffer sb = new StringBuffer("\"");
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '"')
		sb.append('"');
	    sb.append(c);
	}
	return sb.append('"').toString();
    }

    /** @return the steps of path, or null when it is not a path. */
    public static WmPathItem[] parsePath(String path)
    {
	if (path == null || path.length() == 0)
	    return null;
	ArrayList items = new ArrayList();
	ArrayList parts = new ArrayList();
	StringBuffer part = new StringBuffer();
	boolean quoted = false;
	// One position past the end acts as a final /, so the last step is closed like the others.
	for (int i = 0; i <= path.length(); i++) {
	    char c = i < path.length() ? path.charAt(i) : '/';
	    if (quoted) {
		// Inside quotes a doubled quote stands for one quote. This test must stay before the one
		// that closes the quotes.
		if (c == '"' && i + 1 < path.length() && path.charAt(i + 1) == '"') {
		    part.append('"');
		    i++;
		} else if (c == '"') {
		    quoted = false;
		} else {
		    part.append(c);
		}
	    } else if (c == '"') {
		quoted = true;
	    } else if (c == ';' || c == '/') {
		parts.add(part.toString());
		part.setLength(0);
		if (c == '/') {
		    WmPathItem item = item(parts);
		    if (item == null)
			return null;
		    items.add(item);
		    parts.clear();
		}
	    } else {
		part.append(c);
	    }
	}
	// An unclosed quote makes the whole path invalid.
	return quoted ? null : (WmPathItem[])items.toArray(new WmPathItem[items.size()]);
    }

    /**
     * Missing parts take defaults: FIELD_STRING, DIM_SCALAR and no reference. Parts beyond four
     * are ignored. A type or dimension that is not a number, as in "a;;1", makes the path invalid.
     */
    private static WmPathItem item(ArrayList parts)
    {
	try {
	    String name = (String)parts.get(0);
	    int type = parts.size() > 1 ? Integer.parseInt((String)parts.get(1)) : NSField.FIELD_STRING;
	    int dim = parts.size() > 2 ? Integer.parseInt((String)parts.get(2)) : NSField.DIM_SCALAR;
	    String ref = parts.size() > 3 ? (String)parts.get(3) : null;
	    return new WmPathItem(name, type, dim, ref);
	} catch (NumberFormatException x) {
	    return null;
	}
    }
}
